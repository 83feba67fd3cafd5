/*
 * Starts location tracking by converting the StartTrackingRequest into a RiderTrackingConfig and
 * sending it to TrackingService in a foreground-service intent with action START_TRACKING. invoke
 * creates a fresh instance through create and runs invokeSuspend once. The callback then receives
 * Success, or Error if the conversion or the service start throws.
 */
package app.tracking

import android.content.Intent
import android.util.Log
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import p5.h_2
import tracking.MethodResultCallback
import th.co.solbevia.lastmile.data.model.request.StartTrackingRequest
import th.co.solbevia.lastmile.data.model.response.MethodChannelResponse
import th.co.solbevia.lastmile.domain.entities.RiderTrackingConfig
import th.co.solbevia.lastmile.service.TrackingService

class StartTrackingCoroutine(val viewModel: TrackingViewModel, val request: StartTrackingRequest, val callback: MethodResultCallback, completion: Continuation<Any?>?) : h_2(2, completion),
    Function2<Any?, Any?, Any?> {
    var label = 0
    override fun create(value: Any?, completion: Continuation<*>): Continuation<*> {
        return StartTrackingCoroutine(viewModel, request, callback, completion as Continuation<Any?>)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as CoroutineScope, p2 as Continuation<*>) as StartTrackingCoroutine).invokeSuspend(
            Unit
        )
    }

    override fun invokeSuspend(result: Any?): Any {
        if (label != 0 && label != 1) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        try {
            if (label == 0) { // Start Coroutine
                val config: RiderTrackingConfig = request.toDomain()
                label = 1
                val context = viewModel.repository.locationRepository.context
                val intent = Intent(context, TrackingService::class.java)
                intent.action = "START_TRACKING"
                // The config travels under this key, and the receiving side must read that same
                // key to get it.
                intent.putExtra("intent_key_data_rider_tracking_config", config)
                // Unlike the other actions, this one uses startForegroundService. Android then
                // requires the service to call startForeground shortly after it starts, and this
                // call needs API level 26 or higher.
                context.startForegroundService(intent)
            }

            callback(MethodChannelResponse.Success(statusCode = "000000", statusMessage = "Success", result = null))
        } catch (e: Exception) {
            Log.e("TrackingViewModel", "Start Tracking Failed: ${e.message}", e)
            callback.invoke(
                MethodChannelResponse.Error(
                    statusCode = "START_TRACKING_ERROR",
                    statusMessage = e.localizedMessage ?: "Unknown error occurred",
                    errorDetail = e
                )
            )
        }
        return Unit
    }
}
