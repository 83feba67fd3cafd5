/*
 * Forwards a location tracking result unchanged to the service's processLocationResult, suspending
 * until it finishes.
 */
package app.tracking2

import th.co.solbevia.lastmile.data.model.response.LocationTrackingResult
import th.co.solbevia.lastmile.service.TrackingService

internal suspend fun TrackingService.processLocationResultJob(result: LocationTrackingResult) {
    processLocationResult(
        value = result
    )
}
