/*
 * Delivers one tracking event for a request id and a rider id. Remote events go out as MQTT
 * telemetry; local ones, or failed remote ones, go to the event buffer only when notifyServer is
 * set.
 */
package app.tracking2

import kotlin.jvm.internal.Ref
import th.co.solbevia.lastmile.data.model.request.TrackingRequest
import th.co.solbevia.lastmile.service.TrackingService

class RiderTrackingRetry(private val isFromRemote: Boolean, private val service: TrackingService, private val requestId: String, private val requestRef: Ref.ObjectRef<TrackingRequest>, private val notifyServer: Boolean) {
    
    suspend fun run() {
                    // Read when run executes, so it picks up whatever request the shared reference
                    // holds then.
                    val riderId = requestRef.element.riderId

                    if (isFromRemote) {
                        // Publish over MQTT; enqueue only on failure
                        val result = service.mqttRepository.publishTelemetry(requestId, riderId)
                        if (result.isFailure && notifyServer) {
                            service.trackingEventBufferRepository.enqueue(requestId, riderId)
                        }
                    } else if (notifyServer) {
                        // Otherwise enqueue directly
                        service.trackingEventBufferRepository.enqueue(requestId, riderId)
                    }
                }
}
