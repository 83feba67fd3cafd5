/*
 * Asks TrackingService to connect MQTT by sending it an intent with action CONNECT_MQTT, then
 * reports the outcome through the callback. invoke builds a fresh instance through create, so
 * label starts at 0, and runs invokeSuspend once without ever suspending. Exceptions raised while
 * sending the intent are caught and turned into an Error response.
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

class InitialMqttCoroutine(val viewModel: TrackingViewModel, val callback: MethodResultCallback, completion: Continuation<Any?>?) : h_2(2, completion),
    Function2<Any?, Any?, Any?> {
    /**
     * 0 means the intent has not been sent yet and 1 means it has; invokeSuspend rejects any other
     * value before doing any work.
     */
    var label = 0
    override fun create(value: Any?, completion: Continuation<*>): Continuation<*> {
        return InitialMqttCoroutine(viewModel, callback, completion as Continuation<Any?>)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // A wrong argument type throws ClassCastException here, outside the try block, so the
        // callback gets no Error response.
        return (create(p1 as CoroutineScope, p2 as Continuation<*>) as InitialMqttCoroutine).invokeSuspend(
            Unit
        )
    }

    override fun invokeSuspend(result: Any?): Any {
        if (label != 0 && label != 1) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        try {
            if (label == 0) { // Start Coroutine
                Log.i("TrackingViewModel", "TrackingViewModel.handleInitialMqtt() Start handleInitialMqtt")

                // Set before sending, so a second invokeSuspend on this instance skips straight to
                // the Success callback without sending another intent.
                label = 1
                val context = viewModel.repository.locationRepository.context
                Log.i(
                    "LocationRepositoryImpl",
                    "LocationRepositoryImpl.connectMqtt() start=>TrackingService, action=>CONNECT_MQTT"
                )
                val intent = Intent(context, TrackingService::class.java)
                intent.action = "CONNECT_MQTT"
                context.startService(intent)
            }

            // If the callback itself throws, the catch below invokes the same callback a second
            // time with an Error.
            callback(MethodChannelResponse.Success(statusCode = "000000", statusMessage = "Success", result = null))
        } catch (e: Exception) {
            Log.e("TrackingViewModel", "InitialMqtt Failed: ${e.message}", e)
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
