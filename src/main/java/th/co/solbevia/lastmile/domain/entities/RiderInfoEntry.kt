/*
 * Rider profile and current status, cached with epoch-millisecond fetch and expiry times so
 * isExpired can decide when the cache is stale.
 */
package th.co.solbevia.lastmile.domain.entities

import android.util.Log
import timesync.TrueTimeClock

data class RiderInfoEntry(
    val riderId: Int,
    val firstName: String,
    val surName: String,
    val companyCode: String,
    val statusId: Int,
    val statusName: String,
    val stage: String,
    val employeeCode: String,
    val lastFetchedAt: Long,
    val expiresAt: Long
) {
    /**
     * Compares against the exact expiresAt instant, unlike AppConfigEntry, which extends to day
     * end. If TrueTime throws, the device clock is used directly.
     */
    fun isExpired(timeUntil : TrueTimeClock): Boolean {
        val currentTimeMillis = try {
            timeUntil.currentTimeMillis()
        } catch (e: Exception) {
            Log.e("RiderInfoEntry", "isExpired failed to get TrueTime, fallback to System time", e)
            System.currentTimeMillis()
        }
        Log.i("RiderInfoEntry","RiderInfoEntry.isExpired currentTimeMillis => ${currentTimeMillis}, expiresAt => ${expiresAt}")
        return currentTimeMillis > expiresAt
    }
}
