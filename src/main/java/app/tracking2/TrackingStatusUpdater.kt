/*
 * Pushes the service's current tracking status out once through the location repository.
 */
package app.tracking2

import th.co.solbevia.lastmile.service.TrackingService

class TrackingStatusUpdater(private val service: TrackingService) {
    
    suspend fun run() {
        service.locationRepository.emitTrackingStatus(service.trackingStatus)
    }
}
