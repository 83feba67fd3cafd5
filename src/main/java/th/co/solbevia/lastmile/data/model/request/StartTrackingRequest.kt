/*
 * Wraps the safety thresholds with the rider's identity and status. Converts between this request,
 * a nested map and the domain tracking config. toMap nests the thresholds under their own key, and
 * fromMap reads them back through RiderSafetyThresholdRequest.fromMap, so a map made by toMap
 * round-trips to an equal request.
 */
package th.co.solbevia.lastmile.data.model.request

import th.co.solbevia.lastmile.domain.entities.RiderTrackingConfig

data class StartTrackingRequest(
    val riderSafetyThresholds: RiderSafetyThresholdRequest,
    val riderId: String,
    val riderStatusId: String,
    val riderStatusName: String
) {
    /**
     * Flattens the nested thresholds into one RiderTrackingConfig next to the rider fields.
     * Nothing is validated, so zero thresholds from a sparse map pass straight through.
     */
    fun toDomain(): RiderTrackingConfig = RiderTrackingConfig(
        riderId = riderId,
        riderStatusId = riderStatusId,
        riderStatusName = riderStatusName,
        speedLimitKmh = riderSafetyThresholds.speedLimitKmh,
        harshAccelerationThreshold = riderSafetyThresholds.harshAccelerationThreshold,
        harshBrakingThreshold = riderSafetyThresholds.harshBrakingThreshold,
        harshDetectionDeltaTimeSec = riderSafetyThresholds.harshDetectionDeltaTimeSec,
        gpsSpeedSmoothingFactor = riderSafetyThresholds.gpsSpeedSmoothingFactor,
        maxCertificateProvisioningDelaySec = riderSafetyThresholds.maxCertificateProvisioningDelaySec
    )

    /**
     * The thresholds stay a nested map here rather than being flattened, which is the shape
     * fromMap expects.
     */
    fun toMap() = mapOf(
        "riderSafetyThresholds" to riderSafetyThresholds.toMap(),
        "riderId" to riderId,
        "riderStatusId" to riderStatusId,
        "riderStatusName" to riderStatusName
    )

    companion object {
        // The thresholds entry is required; missing string entries fall back to empty.
        fun fromMap(map: Map<String, Any>) = StartTrackingRequest(
            riderSafetyThresholds = RiderSafetyThresholdRequest.fromMap(map["riderSafetyThresholds"] as Map<String, Any>),
            riderId = map["riderId"] as? String ?: "",
            riderStatusId = map["riderStatusId"] as? String ?: "",
            riderStatusName = map["riderStatusName"] as? String ?: ""
        )
    }
}
