/*
 * Pushes the service's current MQTT connection state out through the location repository.
 */
package app.tracking2

import th.co.solbevia.lastmile.service.TrackingService

class ConnectionStateRefresher(private val service: TrackingService) {
    
    suspend fun run() {
        service.locationRepository.emitLocation(service.mqttConnectionState)
    }
}
