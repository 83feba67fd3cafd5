/*
 * Stops the service's location updates when run; does nothing else.
 */
package app.tracking2

import th.co.solbevia.lastmile.service.TrackingService

class TrackingStartupTask(private val service: TrackingService) {
    
    suspend fun run() {
        service.stopLocationUpdates()
    }
}
