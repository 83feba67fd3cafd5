/*
 * Turns the parsed config list and rider statuses into an AppConfigEntry stamped with the fetch
 * time and the last millisecond of that day in Bangkok. The time comes from TrueTimeClock, with
 * the device clock used instead when that call throws.
 */
package th.co.solbevia.lastmile.data.model.response

import android.util.Log
import com.google.gson.annotations.SerializedName
import timesync.TrueTimeClock
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import th.co.solbevia.lastmile.domain.entities.AppConfigEntry

data class ConfigResult(
    @SerializedName("config") val configs: List<NormalConfig>,
    val riderStatus: List<RiderStatus>
) {

    fun toDomain(timeUntil: TrueTimeClock): AppConfigEntry {
        val zone = ZoneId.of("Asia/Bangkok")

        val now = try {
            timeUntil.currentTimeMillis()
        } catch (e: Exception) {
            Log.e("ConfigResult", "toDomain failed to get TrueTime, fallback to System time", e)
            System.currentTimeMillis()
        }

        // Last millisecond of the current day in the Bangkok time zone
        val todayEnd = Instant.ofEpochMilli(now)
            .atZone(zone)
            .toLocalDate()
            .atTime(LocalTime.MAX)
            .atZone(zone)
            .toInstant()
            .toEpochMilli()

        return AppConfigEntry(
            configs.map { it.toDomain() },
            riderStatus.map { it.toDomain() },
            now,
            todayEnd
        )
    }
}
