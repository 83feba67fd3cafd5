/*
 * Fetches the configured rider's details, or returns null without fetching when the app config is
 * null.
 */
package app.tracking2

import th.co.solbevia.lastmile.domain.entities.RiderInfoEntry
import th.co.solbevia.lastmile.service.TrackingService

class RiderInfoLoader(private val service: TrackingService) {
    
    suspend fun run(): RiderInfoEntry? {
        return service.appConfig?.let { service.riderInfoRepository.fetchRider(it, service.riderTrackingConfig!!.riderId) }
    }
}
