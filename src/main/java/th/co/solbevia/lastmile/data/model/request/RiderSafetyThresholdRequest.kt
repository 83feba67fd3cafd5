/*
 * Holds the rider safety thresholds and converts them to and from a string-keyed map. toMap and
 * fromMap use the same six keys, so a map built by toMap rebuilds an equal object. fromMap accepts
 * any Number, so an Int stored for a Double field, or a Double stored for the Int delay, is
 * converted rather than rejected.
 */
package th.co.solbevia.lastmile.data.model.request

data class RiderSafetyThresholdRequest(
    val speedLimitKmh: Double,
    val harshAccelerationThreshold: Double,
    val harshBrakingThreshold: Double,
    val harshDetectionDeltaTimeSec: Double,
    val gpsSpeedSmoothingFactor: Double,
    val maxCertificateProvisioningDelaySec: Int
) {
    /**
     * Keys match the property names exactly, which fromMap relies on when reading them back.
     */
    fun toMap(): Map<String, Any> = mapOf(
        "speedLimitKmh" to speedLimitKmh,
        "harshAccelerationThreshold" to harshAccelerationThreshold,
        "harshBrakingThreshold" to harshBrakingThreshold,
        "harshDetectionDeltaTimeSec" to harshDetectionDeltaTimeSec,
        "gpsSpeedSmoothingFactor" to gpsSpeedSmoothingFactor,
        "maxCertificateProvisioningDelaySec" to maxCertificateProvisioningDelaySec
    )

    companion object {
        // Missing or non-numeric entries fall back to zero.
        fun fromMap(map: Map<String, Any>): RiderSafetyThresholdRequest {
            // For example, a delay stored as 12.7 becomes 12 through toInt, and a speed limit
            // stored as the string "60" becomes 0.0 because the safe Number cast fails.
            return RiderSafetyThresholdRequest(
                speedLimitKmh = (map["speedLimitKmh"] as? Number)?.toDouble() ?: 0.0,
                harshAccelerationThreshold = (map["harshAccelerationThreshold"] as? Number)?.toDouble() ?: 0.0,
                harshBrakingThreshold = (map["harshBrakingThreshold"] as? Number)?.toDouble() ?: 0.0,
                harshDetectionDeltaTimeSec = (map["harshDetectionDeltaTimeSec"] as? Number)?.toDouble() ?: 0.0,
                gpsSpeedSmoothingFactor = (map["gpsSpeedSmoothingFactor"] as? Number)?.toDouble() ?: 0.0,
                maxCertificateProvisioningDelaySec = (map["maxCertificateProvisioningDelaySec"] as? Number)?.toInt() ?: 0
            )
        }
    }
}
