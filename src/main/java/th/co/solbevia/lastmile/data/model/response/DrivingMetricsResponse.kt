/*
 * Holds one speed and acceleration sample with its capture time, and turns it into a map.
 */
package th.co.solbevia.lastmile.data.model.response

data class DrivingMetricsResponse (
    val speedKmh: Double,
    val acceleration: Double,
    val dateTime: Long
) {
    /**
     * The time goes under the key dataTime, not dateTime.
     */
    fun toMap() = mapOf(
        "speedKmh" to speedKmh,
        "acceleration" to acceleration,
        "dataTime" to dateTime
    )

    companion object {
        // Stamps the sample with the device clock and passes speed first, the reverse of this
        // method's parameter order.
        fun newInstant(acceleration: Double, speedKmh: Double) : DrivingMetricsResponse {
            return DrivingMetricsResponse(speedKmh, acceleration, System.currentTimeMillis())
        }
    }
}
