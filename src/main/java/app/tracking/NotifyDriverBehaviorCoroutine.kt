/*
 * Tells TrackingService whether to notify about driver behavior by sending an intent with action
 * SET_NOTIFY_DRIVER_BEHAVIOR that carries the isNotify flag, then reports Success or Error through
 * the callback. invoke creates a fresh instance via create and runs invokeSuspend once, returning
 * Unit without suspending. The flag is fixed at construction, so sending a different value needs a
 * new instance.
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

class NotifyDriverBehaviorCoroutine(
    val isNotify: Boolean,
    val viewModel: TrackingViewModel,
    val callback: MethodResultCallback,
    completion: Continuation<Any?>?
) : h_2(2, completion), Function2<Any?, Any?, Any?> {
    var label = 0
    override fun create(value: Any?, completion: Continuation<*>): Continuation<*> {
        // Carries isNotify over, so the instance that actually runs sends the same flag as the one
        // it was created from.
        return NotifyDriverBehaviorCoroutine(
            isNotify,
            viewModel,
            callback,
            completion as Continuation<Any?>
        )
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as CoroutineScope, p2 as Continuation<*>) as NotifyDriverBehaviorCoroutine).invokeSuspend(
            Unit
        )
    }

    override fun invokeSuspend(result: Any?): Any {
        if (label != 0 && label != 1) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        try {
            if (label == 0) { // Start Coroutine
                Log.i("TrackingViewModel", "TrackingViewModel.setNotifyDriverBehavior() Start setNotifyDriverBehavior method with isNotify => $isNotify")

                // Moving label to 1 first means a repeated invokeSuspend sends nothing and only
                // reports Success again.
                label = 1
                val context = viewModel.repository.locationRepository.context
                val intent = Intent(context, TrackingService::class.java)
                intent.action = "SET_NOTIFY_DRIVER_BEHAVIOR"
                // The receiving side must read this exact key as a boolean; for example, isNotify
                // false is sent explicitly as false rather than being left out.
                intent.putExtra("intent_key_data_is_notify_driver_behavior", isNotify)
                context.startService(intent)
            }

            callback(MethodChannelResponse.Success(statusCode = "000000", statusMessage = "Success", result = null))
        } catch (e: Exception) {
            Log.e("TrackingViewModel", "setNotifyDriverBehavior Failed: ${e.message}", e)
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
