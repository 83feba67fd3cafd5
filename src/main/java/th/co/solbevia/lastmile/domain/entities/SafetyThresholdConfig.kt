/*
 * Carries RiderTrackingConfig's six threshold values without the rider id or status; it is filled
 * by toSafetyThresholdConfig.
 */
package th.co.solbevia.lastmile.domain.entities

data class SafetyThresholdConfig(
    val speedLimitKmh: Double,
    val harshAccelerationThreshold: Double,
    val harshBrakingThreshold: Double,
    val harshDetectionDeltaTimeSec: Double,
    val gpsSpeedSmoothingFactor: Double,
    val maxCertificateProvisioningDelaySec: Int
)
