/*
 * Describes the end of an over-speed episode with its limit, the point where speed peaked and the
 * point where it began. newInstant builds it from two TrackingLocations. toMap nests both points
 * as maps.
 */
package th.co.solbevia.lastmile.domain.model

import util.LocationUtils

/**
 * The type is fixed to OVER_SPEED_END, so subTypeId in the map is always 2.
 */
data class OverSpeedEnd(
    override val transactionId :String,
    val limit: Double,
    val maxSpeed: OverSpeedEndMaxSpeed,
    val start: OverSpeedEndStart
): DrivingBehavior(DrivingBehaviorType.OVER_SPEED_END, transactionId) {
    override fun toMap(): Map<String, Any> {
        return mapOf(
            "transactionId" to transactionId,
            "subTypeId" to type.value,
            "limit" to limit,
            "maxSpeed" to maxSpeed.toMap(),
            "start" to start.toMap()
        )
    }

    companion object {
        /**
         * The transaction id comes from the start location only; any id on the peak location is
         * not used. limitKmh is stored unchanged as limit.
         */
        fun newInstant(
            limitKmh: Double,
            locationMaxSpeed: TrackingLocation,
            startLocation: TrackingLocation,
        ): OverSpeedEnd =
            OverSpeedEnd(
                startLocation.transactionId,
                limitKmh,
                OverSpeedEndMaxSpeed(
                    LocationUtils.dateTimeOf(locationMaxSpeed.location),
                    locationMaxSpeed.location.latitude,
                    locationMaxSpeed.location.longitude,
                    locationMaxSpeed.rawSpeedMs
                ),
                OverSpeedEndStart(
                    LocationUtils.dateTimeOf(startLocation.location),
                    startLocation.location.latitude,
                    startLocation.location.longitude,
                    startLocation.rawSpeedMs
                )
            )
    }
}
