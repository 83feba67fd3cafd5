/*
 * Turns a MethodChannelResponse into the reply for one pending Flutter MethodChannel.Result. A
 * Success is sent as its map through result.success, and an Error is sent as its status code,
 * message and detail through result.error. The tag does not change the reply, since every branch
 * makes the same two calls. Only "InitialMqttService" also logs the outcome under
 * "TrackingMethodChannel".
 */
package tracking

import android.util.Log
import io.flutter.plugin.common.MethodChannel
import th.co.solbevia.lastmile.data.model.response.MethodChannelResponse

/**
 * Implements a function type, so an instance can be passed wherever a (MethodChannelResponse) ->
 * Unit callback is expected and then invoked like a function.
 */
class MethodResultCallback(
    private val tag: String,
    private val result: MethodChannel.Result
) : (MethodChannelResponse) -> Unit {

    override operator fun invoke(response: MethodChannelResponse) {
        when(tag){
            "InitialMqttService" -> {
                when(response){
                    is MethodChannelResponse.Success -> {
                        Log.i("TrackingMethodChannel", "TrackingViewModel.onMethodCall() response success => ${response.toMap()}")
                        result.success(response.toMap())
                    }
                    is MethodChannelResponse.Error ->{
                        Log.i("TrackingMethodChannel", "TrackingViewModel.onMethodCall() response error statusCode:${response.statusCode}, statusMessage:${response.statusMessage}, errorDetail:${response.errorDetail}")
                        result.error(response.statusCode, response.statusMessage, response.errorDetail)
                    }
                }
            }
            "StartTracking" -> {
                when(response){
                    is MethodChannelResponse.Success ->{
                        result.success(response.toMap())
                    }
                    is MethodChannelResponse.Error -> {
                        result.error(response.statusCode, response.statusMessage, response.errorDetail)
                    }
                }
            }
            "StopTracking" ->{
                when(response){
                    is MethodChannelResponse.Success ->{
                        result.success(response.toMap())
                    }
                    is MethodChannelResponse.Error -> {
                        result.error(response.statusCode, response.statusMessage, response.errorDetail)
                    }
                }
            }
            else -> {
                when(response){
                    is MethodChannelResponse.Success ->{
                        result.success(response.toMap())
                    }
                    is MethodChannelResponse.Error -> {
                        result.error(response.statusCode, response.statusMessage, response.errorDetail)
                    }
                }
            }
        }
    }
}
