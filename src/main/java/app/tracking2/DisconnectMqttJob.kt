/*
 * Unsubscribes the all-riders topic and the rider-specific topic, then disconnects MQTT, with
 * every step held under the service's disconnect mutex.
 */
package app.tracking2

import android.util.Log
import kotlinx.coroutines.sync.withLock
import th.co.solbevia.lastmile.service.TrackingService

internal suspend fun TrackingService.disconnectMqttJob() {
    // The mutex lets only one disconnect sequence run at a time, so concurrent callers cannot
    // interleave unsubscribes and disconnects.
    disconnectMutex.withLock {
        try {
            mqttRepository.unsubscribeTopic("apps/lastmile/{env}/riders/all/subscribe", "")
            mqttRepository.unsubscribeTopic(
                "apps/lastmile/{env}/riders/{riderId}/subscribe",
                riderTrackingConfig?.riderId ?: ""
            )
            mqttRepository.disconnect()
        } catch (e: Exception) {
            // A failure in any step is logged and swallowed, and the steps after it in the try
            // block are skipped.
            Log.e("TrackingService", "Error disconnecting MQTT", e)
        }
    }
}
