/*
 * One latitude/longitude fix paired with its timestamp.
 */
package th.co.solbevia.lastmile.data.model.request

data class LocationRequest(
    val lat: Double,
    val lng: Double,
    val timestamp: Long
)
