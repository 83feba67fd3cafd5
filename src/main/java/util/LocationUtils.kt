/*
 * Formats a location's epoch-millisecond time as a local date-time string.
 */
package util

import android.location.Location
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

object LocationUtils {
    /**
     * DateTimeFormatter is immutable and can be shared across threads; 00:00 UTC prints as 07:00,
     * because Bangkok is UTC+7.
     */
    private val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneId.of("Asia/Bangkok"))

    /** The fix's time (TrueTime-stamped epoch milliseconds) as the wire date-time, in Bangkok time. */
    fun dateTimeOf(location: Location): String = formatter.format(Instant.ofEpochMilli(location.time))
}
