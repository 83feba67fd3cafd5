/*
 * Builds and describes Location objects: copyWithSpeed copies a position with a new speed and
 * clocks, and toMap flattens a location into a map for logging.
 */
package locationutils

import android.location.Location

/**
 * A new fix at [src]'s position whose speed is [speedMs], stamped with [ref]'s time, so a pinned
 * position still carries the time of the fix it stands for. Neither input is changed.
 */
fun copyWithSpeed(src: Location, speedMs: Float, ref: Location): Location =
    Location(src).apply {
        speed = speedMs
        time = ref.time
        // Both clocks come from ref together, so the copy's wall time and its elapsed-realtime age
        // describe the same moment.
        elapsedRealtimeNanos = ref.elapsedRealtimeNanos
    }

/** A snapshot of the fix for logs. */
fun Location.toMap(): Map<String, Any?> = mapOf(
    "lat" to latitude,
    "lng" to longitude,
    "accuracy" to accuracy,
    "speed" to speed,
    "speedAccuracy" to if (hasSpeedAccuracy()) speedAccuracyMetersPerSecond else null,
    "time" to time,
    "elapsedRealtimeNanos" to elapsedRealtimeNanos
)
