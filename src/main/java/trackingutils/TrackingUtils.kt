package trackingutils

import th.co.solbevia.lastmile.domain.model.TrackingLocation

/** The fastest fix of an over-speed session, or null when there is none. */
fun pickReference(locations: List<TrackingLocation>): TrackingLocation? = locations.maxByOrNull { it.rawSpeedMs }

/** One entry of the speed window for logs. */
fun TrackingLocation.toLogEntry(): Map<String, Any> = mapOf(
    "transactionId" to transactionId,
    "time" to location.time,
    "rawSpeedMs" to rawSpeedMs,
    "speed" to location.speed
)
