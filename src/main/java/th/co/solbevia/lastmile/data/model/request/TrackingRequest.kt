/*
 * Carries one rider location sample with its driving events, and flattens it into a string-keyed
 * map for sending.
 */
package th.co.solbevia.lastmile.data.model.request

import th.co.solbevia.lastmile.domain.model.DrivingBehavior

/**
 * The longitude field is named long, and toMap keeps long as its key.
 */
data class TrackingRequest(
    val riderId: String,
    val lat: Double,
    val long: Double,
    val speed: Float,
    val riderStatus: String,
    val timestamp: String,
    val events: List<DrivingBehavior>
) {
    /** Each event is converted with its own toMap. */
    fun toMap() = mapOf(
        "riderId" to riderId,
        "lat" to lat,
        "long" to long,
        "speed" to speed,
        "riderStatus" to riderStatus,
        "timestamp" to timestamp,
        "events" to events.map { it.toMap() }
    )
}
