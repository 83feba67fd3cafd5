/*
 * Carries a timestamped position and speed; toMap emits them under the keys dateTime, lat, long,
 * speed.
 */
package th.co.solbevia.lastmile.domain.model

data class OverSpeedEndStart(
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
