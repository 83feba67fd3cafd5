/*
 * Errors are logged and end the loop, and the service's mqttReconnectJob field is cleared however
 * the loop exits.
 */
package app.tracking2

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import th.co.solbevia.lastmile.service.TrackingService

// Sends buffered tracking events in batches of 20 until the buffer is empty.
internal suspend fun CoroutineScope.processBufferJob(service: TrackingService) {
    try {
        Log.i("TrackingService", "Starting Buffer Process...")
        // The loop also stops when the coroutine is no longer active.
        while (isActive) {
            Log.i(
                "TrackingService",
                "TrackingService.setupListenerMqttConnection() Start get Buffer"
            )
            val buffer = service.trackingEventBufferRepository.getBufferedTrackingEvents(20)

            Log.i(
                "TrackingService",
                "TrackingService.setupListenerMqttConnection() Result Buffer => $buffer"
            )
            // An empty fetch is the only normal exit; a short batch is still synced and followed
            // by another fetch after the pause.
            if (buffer.isEmpty()) {
                break
            }
            service.syncTrackingEvents(
                buffer
            )
            // Waits two seconds between sync rounds.
            delay(2000)
        }
    } catch (e: Exception) {
        Log.e("TrackingService", "Error in processingJob: ${e.message}")
    } finally {
        // Runs after an empty buffer, an error or cancellation, so the service drops its reference
        // to this job once it ends.
        service.mqttReconnectJob = null
        Log.i("TrackingService", "Job finished and cleared.")
    }
}
