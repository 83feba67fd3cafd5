/*
 * Sets the service's tracking status to STOPPING and publishes it through the location repository,
 * unless tracking is already stopped.
 */
package app.tracking2

import th.co.solbevia.lastmile.domain.model.TrackingStatus
import th.co.solbevia.lastmile.service.TrackingService

internal suspend fun TrackingService.stopTrackingJob() {
    // Only STOPED returns early; any other status, including STOPPING, is overwritten and emitted
    // again.
    if (trackingStatus == TrackingStatus.STOPED) {
        return
    }

    trackingStatus = TrackingStatus.STOPPING
    locationRepository.emitTrackingStatus(trackingStatus)

}
