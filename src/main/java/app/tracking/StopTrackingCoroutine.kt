/*
 * Stops tracking by sending TrackingService an intent with action STOP_TRACKING through
 * startService, then reports Success or Error through the callback. invoke builds a fresh instance
 * via create and runs invokeSuspend once, returning Unit without suspending.
 */
package app.tracking

import android.content.Intent
import android.util.Log
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import p5.h_2
import tracking.MethodResultCallback
import th.co.solbevia.lastmile.data.model.response.MethodChannelResponse
import th.co.solbevia.lastmile.service.TrackingService

class StopTrackingCoroutine(val viewModel: TrackingViewModel, val callback: MethodResultCallback, completion: Continuation<Any?>?) : h_2(2, completion),
    Function2<Any?, Any?, Any?> {
    /**
     * 0 before the stop intent is sent and 1 after it; any other value makes invokeSuspend throw
     * IllegalStateException before the try block, so the callback is not invoked.
     */
    var label = 0
    override fun create(value: Any?, completion: Continuation<*>): Continuation<*> {
        return StopTrackingCoroutine(viewModel, callback, completion as Continuation<Any?>)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as CoroutineScope, p2 as Continuation<*>) as StopTrackingCoroutine).invokeSuspend(
            Unit
        )
    }

    override fun invokeSuspend(result: Any?): Any {
        if (label != 0 && label != 1) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        try {
            if (label == 0) { // Start Coroutine
                Log.i("TrackingViewModel", "TrackingViewModel.handleStopTracking() Start handleStopTracking")

                label = 1
                val context = viewModel.repository.locationRepository.context
                val intent = Intent(context, TrackingService::class.java)
                intent.action = "STOP_TRACKING"
                // Errors thrown here, such as an IllegalStateException when the platform does not
                // allow the app to start a service, are caught below and sent to the callback as
                // an Error.
                context.startService(intent)
            }

            callback(MethodChannelResponse.Success(statusCode = "000000", statusMessage = "Success", result = null))
        } catch (e: Exception) {
            Log.e("TrackingViewModel", "handleStopTracking Failed: ${e.message}", e)
            // The Error carries the exception as errorDetail along with its localized message, or
            // the fixed fallback text when that message is null.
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
