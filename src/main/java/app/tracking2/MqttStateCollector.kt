package app.tracking2

import S6.A_2
import app.auth.token.ConnectCoroutine
import th.co.solbevia.lastmile.service.TrackingService

class MqttStateCollector(private val service: TrackingService) {
    /**
     * Kind 0 routes every state through connectMqtt3, and any throw there ends the collection.
     */
    suspend fun run() {
                        A_2.e(ConnectCoroutine(
                        service.getMqttRepository(), null)).collect(MqttConnectionCollector(service, 0));
                    }
}
