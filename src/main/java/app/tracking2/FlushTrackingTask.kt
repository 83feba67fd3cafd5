/*
 * Ends tracking by having the service disconnect its MQTT connection.
 */
package app.tracking2

import th.co.solbevia.lastmile.service.TrackingService

class FlushTrackingTask(private val service: TrackingService){

    suspend fun execute() {
        service.disconnectMqtt()
    }

}
