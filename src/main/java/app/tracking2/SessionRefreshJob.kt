/*
 * Stores the new MQTT connection state on the service, then emits that stored state through the
 * location repository.
 */
package app.tracking2

import app.mqtt.state.ConnectionState
import th.co.solbevia.lastmile.service.TrackingService

suspend fun sessionRefreshJob(service: TrackingService, connectionState: ConnectionState) {
    service.mqttConnectionState = connectionState
    service.locationRepository.emitLocation(service.mqttConnectionState)
}
