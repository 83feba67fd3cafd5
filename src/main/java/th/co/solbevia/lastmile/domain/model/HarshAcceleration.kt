/*
 * Records one harsh-acceleration event. newInstant builds it from a start TrackingLocation, the
 * final raw speed and the computed acceleration. toMap flattens it for output and nests the start
 * point as its own map.
 */
package th.co.solbevia.lastmile.domain.model

import util.LocationUtils

data class HarshAcceleration(
    override val transactionId: String,
    override val type: DrivingBehaviorType,
    val durationSec: Double,  // in seconds
    val limit: Double,
    val start: HarshAccelerationStart,
    val finalSpeed: Float,
    val acceleration: Double
) : DrivingBehavior(type, transactionId) {
    /**
     * subTypeId carries the enum's number, for example 4 when type is HARSH_ACCELERATION.
     */
    override fun toMap(): Map<String, Any> {
        return mapOf(
            "transactionId" to transactionId,
            "subTypeId" to type.value,
            "durationSec" to durationSec,
            "limit" to limit,
            "start" to start.toMap(),
            "finalSpeed" to finalSpeed,
            "acceleration" to acceleration
        )
    }

    companion object {
        /**
         * The caller supplies type, so any DrivingBehaviorType can be stored here. The start's
         * date-time, latitude, longitude and raw speed are copied from the TrackingLocation.
         */
        fun newInstant(
            transactionId: String,
            type: DrivingBehaviorType,
            limit: Double,
            durationSec: Double,
            start: TrackingLocation,
            finalRawSpeedMs: Float,
            acceleration: Double
        ): HarshAcceleration =
            HarshAcceleration(
                transactionId,
                type,
                durationSec,
                limit,
                HarshAccelerationStart(
                    LocationUtils.dateTimeOf(start.location),
                    start.location.latitude,
                    start.location.longitude,
                    start.rawSpeedMs
                ),
                finalRawSpeedMs,
                acceleration
            )
    }
}
