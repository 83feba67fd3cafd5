/*
 * Closed set of tracking outcomes: driving metrics, a tracking update, or a forced stop.
 */
package th.co.solbevia.lastmile.data.model.response

import th.co.solbevia.lastmile.domain.model.TrackingInfo

sealed class LocationTrackingResult {
    data class DrivingMetrics(val drivingMetrics: DrivingMetricsResponse) : LocationTrackingResult()
    data class DrivingTracking(val trackingInfo: TrackingInfo) : LocationTrackingResult()
    /**
     * Declared as an object, since a forced stop carries no data.
     */
    object ForceStop : LocationTrackingResult()
}
