/*
 * Holds a timestamped position and speed, and flattens it into a map under fixed string keys.
 */
package th.co.solbevia.lastmile.domain.model

data class OverSpeedEndMaxSpeed(
  val dateTime: String,
  val lat: Double,
  val long: Double,
  val speed: Float
) {

  fun toMap(): Map<String, Any> = mapOf(
    Pair("dateTime", dateTime),
    Pair("lat", lat),
    Pair("long", long),
    Pair("speed", speed)
  )
}
