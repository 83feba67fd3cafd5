/*
 * Subscribes to the rider-specific topic through SubscribeCoroutine inside a callbackFlow.
 * Emissions go to an MqttConnectionCollector with the argument 2, and the call suspends during
 * collection.
 */
package app.tracking2

import android.util.Log
import app.auth.token.SubscribeCoroutine
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.callbackFlow
import th.co.solbevia.lastmile.service.TrackingService

internal suspend fun TrackingService.subscribeRiderJob() {
    try {
        // The rider ID is read once, before the flow starts, and is an empty string when the
        // service has no rider config.
        val associatedRiderId = riderTrackingConfig?.riderId ?: ""
        callbackFlow<Any?> {
            SubscribeCoroutine(
                mqttRepository = mqttRepository,
                topicTemplate = "apps/lastmile/{env}/riders/{riderId}/subscribe",
                riderId = associatedRiderId,
                null
            )(this)
        }.collect(
            MqttConnectionCollector(
                service = this,
                2
            )
        )
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine still cancels, and any other exception is
        // logged and ends the job.
        if (e is CancellationException) {
            throw e
        }
        Log.e("TrackingService", "Error in subscribeJob (by rider): ${e.message}", e)
    }
}
