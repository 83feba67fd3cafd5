/*
 * Start point of a harsh acceleration; toMap keys match the field names for nesting.
 */
package th.co.solbevia.lastmile.domain.model

data class HarshAccelerationStart(
    val dateTime: String,
    val lat: Double,
    val long: Double,
    val speed: Float,
) {
    fun toMap(): Map<String, Any> {
        return mapOf(
            "dateTime" to dateTime,
            "lat" to lat,
            "long" to long,
            "speed" to speed,
        )
    }
}
