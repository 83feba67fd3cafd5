/*
 * Maps an API rider record into a RiderInfoEntry stamped with a fetch time and a five-minute
 * expiry, taking the status name from a supplied status list.
 */
package th.co.solbevia.lastmile.data.model.response

import android.util.Log
import java.time.Instant
import th.co.solbevia.lastmile.domain.entities.RiderInfoEntry
import th.co.solbevia.lastmile.domain.entities.RiderStatusEntry
import timesync.TrueTimeClock

data class Rider(
    val riderId: Int,
    val firstName: String,
    val surName: String,
    val companyCode: String,
    val statusId: Int,
    val stage: String,
    val employeeCode: String
) {
    fun toDomain(riderStatus: List<RiderStatusEntry>, timeUntil: TrueTimeClock): RiderInfoEntry {
        val now = try {
            timeUntil.currentTimeMillis()
        } catch (e: Exception) {
            Log.e(this::class.java.simpleName, "toDomain failed to get TrueTime, fallback to System time", e)
            System.currentTimeMillis()
        }
        // For example, now = 1,000,000 ms gives 1,300,000 ms; statusName below is the first
        // matching status name, or empty when none matches.
        val expireAt = Instant.ofEpochMilli(now).plusSeconds(300).toEpochMilli() // TTL 5 min
        return RiderInfoEntry(
            riderId = riderId,
            firstName = firstName,
            surName = surName,
            companyCode = companyCode,
            statusId = statusId,
            statusName = riderStatus.firstOrNull { it.riderStatusId == statusId }?.riderStatusName ?: "",
            stage = stage,
            employeeCode = employeeCode,
            lastFetchedAt = now,
            expiresAt = expireAt
        )
    }
}
