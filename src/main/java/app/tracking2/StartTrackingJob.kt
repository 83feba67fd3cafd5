/*
 * Marks the service as tracking, then emits the updated status through the location repository so
 * that observers see it.
 */
package app.tracking2

import th.co.solbevia.lastmile.domain.model.TrackingStatus
import th.co.solbevia.lastmile.service.TrackingService

suspend fun startTrackingJob(service: TrackingService) {
    service.trackingStatus = TrackingStatus.TRACKING
    service.locationRepository.emitTrackingStatus(service.trackingStatus)
}
