/*
 * Dispatches Flutter method calls on the tracking channel to the view model. "initialLocation" is
 * answered at once from the device's location state. The MQTT, start, notify and stop calls each
 * launch work in the view model's viewModelScope and pass the pending result to a
 * MethodResultCallback, which replies once that work reports a MethodChannelResponse. Unknown
 * methods get notImplemented.
 */
package tracking

import android.location.LocationManager
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import app.tracking.InitialMqttCoroutine
import app.tracking.NotifyDriverBehaviorCoroutine
import app.tracking.StartTrackingCoroutine
import app.tracking.StopTrackingCoroutine
import app.tracking.TrackingViewModel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.launch
import th.co.solbevia.lastmile.data.model.request.StartTrackingRequest

class TrackingMethodCallHandler(
    private val controller: TrackingViewModel
) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "initialLocation" -> {
                // The reply is one of three strings. It is "serviceDisabled" when the
                // LocationManager reports location off, and "000000" when ACCESS_FINE_LOCATION is
                // granted (checkSelfPermission returns 0, PackageManager.PERMISSION_GRANTED).
                // Otherwise it is "permissionDenied".
                val locationStatusProvider = controller.locationStatusProvider
                // Location service state is checked before the fine-location permission
                result.success(
                    if (!locationStatusProvider.context.getSystemService(LocationManager::class.java).isLocationEnabled) {
                        "serviceDisabled"
                    } else if (ContextCompat.checkSelfPermission(locationStatusProvider.context, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                        "000000"
                    } else {
                        "permissionDenied"
                    }
                )
            }
            "initialMqttService" -> {
                Log.i("TrackingMethodChannel", "TrackingMethodChannel.onMethodCall() Start initialMqttService")
                // No reply is sent in this branch. The launched coroutine later calls the
                // callback, which answers result, so onMethodCall returns before the Flutter side
                // gets its answer.
                controller.viewModelScope.launch { InitialMqttCoroutine(
                        controller,
                        MethodResultCallback("InitialMqttService", result), null
                    ).invokeSuspend(Unit) }
            }
            "startTracking" -> {
                Log.i("TrackingMethodChannel", "TrackingMethodChannel.onMethodCall() Start startTracking method args => ${call.arguments}")
                val args = call.arguments as? Map<*, *>
                // The arguments must be a map that StartTrackingRequest.fromMap accepts. A
                // non-map, or any exception thrown by fromMap, yields null, which the branch below
                // rejects with INVALID_ARGUMENT.
                val startTrackingReq = if(args != null)
                    @Suppress("UNCHECKED_CAST") runCatching { StartTrackingRequest.fromMap(args as Map<String, Any>) }.getOrNull()
                else
                    null

                if(startTrackingReq != null){
                    controller.viewModelScope.launch { StartTrackingCoroutine(
                            controller,
                            startTrackingReq,
                            MethodResultCallback("StartTracking", result), null
                        ).invokeSuspend(Unit) }
                } else {
                    result.error("INVALID_ARGUMENT", "Arguments are null", null)
                }
            }
            "setNotifyDriverBehavior" -> {
                Log.i("TrackingMethodChannel", "TrackingMethodChannel.onMethodCall() Start setNotifyDriverBehavior method args => ${call.arguments}")
                val args = call.arguments as? Map<*, *>
                // A missing map, a missing key or a non-Boolean value all default to false, so
                // this call is not rejected for bad arguments.
                val isNotify = args?.get("isNotify") as? Boolean ?: false

                // This callback's tag matches none of the named cases in MethodResultCallback, so
                // the reply goes through that class's default branch without logging.
                controller.viewModelScope.launch { NotifyDriverBehaviorCoroutine(
                        isNotify,
                        controller,
                        MethodResultCallback("NotifyDriverBehaviorResult", result), null
                    ).invokeSuspend(Unit) }
            }
            "stopTracking" -> {
                Log.i("TrackingMethodChannel", "TrackingMethodChannel.onMethodCall() Start initialMqttService")
                controller.viewModelScope.launch { StopTrackingCoroutine(
                        controller,
                        MethodResultCallback("StopTracking", result), null
                    ).invokeSuspend(Unit) }
            }
            else -> {
                result.notImplemented()
            }
        }
    }
}
