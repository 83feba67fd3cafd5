/*
 * Holds one location sample with speed, timestamp and driving-behavior events, and turns it into a
 * TrackingRequest using rider identity and status from one of two sources.
 */
package th.co.solbevia.lastmile.domain.model

import th.co.solbevia.lastmile.data.model.request.TrackingRequest
import th.co.solbevia.lastmile.domain.entities.RiderInfoEntry
import th.co.solbevia.lastmile.domain.entities.RiderTrackingConfig

data class TrackingInfo(
  val lat: Double,
  val long: Double,
  val speed: Float,
  val timestamp: String,
  val events: List<DrivingBehavior>
) {
  /**
   * Rider id and status name come from the config; position, speed, timestamp and events pass
   * through unchanged.
   */
  fun toTrackingRequest(trackingConfig: RiderTrackingConfig): TrackingRequest {
    return TrackingRequest(
      trackingConfig.riderId,
      lat,
      long,
      speed,
      trackingConfig.riderStatusName,
      timestamp,
      events
    )
  }

  /**
   * Same request, but the rider id is converted to a string from the stored rider info.
   */
  fun toTrackingRequestBackgroundProcess(riderInfo: RiderInfoEntry): TrackingRequest {
    return TrackingRequest(
      riderInfo.riderId.toString(),
      lat,
      long,
      speed,
      riderInfo.statusName,
      timestamp,
      events
    )
  }
}
