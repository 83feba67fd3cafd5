/*
 * Marks tracking as stopping and publishes that status, doing nothing when tracking is already
 * stopped.
 */
package app.tracking2

import th.co.solbevia.lastmile.domain.model.TrackingStatus
import th.co.solbevia.lastmile.service.TrackingService

class StopTrackingTask(private val service: TrackingService)  {

    suspend fun execute() {
        if (service.trackingStatus == TrackingStatus.STOPED)
            return

        service.trackingStatus = TrackingStatus.STOPPING
        // The field is read after assignment, so the repository receives STOPPING.
        service.locationRepository.emitTrackingStatus(service.trackingStatus)
    }

}
