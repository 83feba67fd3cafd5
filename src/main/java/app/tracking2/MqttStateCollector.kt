/*
 * Collects the repository's MQTT connection-state flow, handing each state to the kind-0
 * collector.
 */
package app.tracking2

import th.co.solbevia.lastmile.service.TrackingService

class MqttStateCollector(private val service: TrackingService) {
    suspend fun run() {
                        service.mqttRepository.connect().collect(MqttConnectionCollector(service, 0));
                    }
}
