/*
 * Subscribes to the all-riders topic by running SubscribeCoroutine inside a callbackFlow. Its
 * emissions are collected into an MqttConnectionCollector with the argument 1, and the call
 * suspends while the flow is collected.
 */
package app.tracking2

import android.util.Log
import app.auth.token.SubscribeCoroutine
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.callbackFlow
import th.co.solbevia.lastmile.service.TrackingService

internal suspend fun TrackingService.subscribeAllRidersJob() {
    try {
        callbackFlow<Any?> {
            SubscribeCoroutine(
                mqttRepository = mqttRepository,
                topicTemplate = "apps/lastmile/{env}/riders/all/subscribe",
                riderId = "",
                null
            )(this)
        }.collect(
            MqttConnectionCollector(
                service = this,
                1
            )
        )
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine still cancels, and any other exception is
        // logged and ends the job.
        if (e is CancellationException) {
            throw e
        }
        Log.e("TrackingService", "Error in subscribeJob (all rider): ${e.message}", e)
    }
}
