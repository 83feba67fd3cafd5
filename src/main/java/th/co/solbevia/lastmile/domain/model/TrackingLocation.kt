/*
 * Pairs a transaction id with an Android Location, defaulting the raw speed to the location's
 * reported speed.
 */
package th.co.solbevia.lastmile.domain.model

import android.location.Location

data class TrackingLocation(
    val transactionId: String,
    val location: Location,
    val rawSpeedMs: Float = location.speed
) {

  companion object {
    /**
     * Returns the difference in speed divided by the interval; for example, 4 to 10 over 2 seconds
     * gives 3.
     */
    fun calAcceleration(
        v1: Float,
        v2: Float,
        deltaTimeSeconds: Double
    ): Double = (v2 - v1) / deltaTimeSeconds
  }
}
