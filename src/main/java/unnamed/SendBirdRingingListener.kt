/*
 * Handles calls arriving through the call SDK. For each ringing call it decides whether the device
 * is already busy, then either ends the new call or hands it to the app. The busy check combines
 * the SDK's ongoing call count with the phone's call state, and reads that state only when phone
 * state and overlay permissions are both granted. An accepted call is stored on
 * MainActivity.callHandle, gets a RingingCallListener sharing the same stream handler, and "2002"
 * goes to Flutter.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.sendbird.calls.DirectCall
import com.sendbird.calls.RoomInvitation
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.handler.SendBirdCallListener
import th.co.solbevia.lastmile.MainActivity

class SendBirdRingingListener(private val streamHandler: CallEventStreamHandler,
                              private val context: Context, private val telephonyManager: TelephonyManager
) : SendBirdCallListener() {

    override fun onInvitationReceived(invitation: RoomInvitation) {
        Log.i("Sendbird VOIP [RingingHandle]", "Received an invitation, but the app does not support this feature.")
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    override fun onRinging(call: DirectCall) {

        // Starts at 2, the value of TelephonyManager.CALL_STATE_OFFHOOK, so every path that skips
        // the real state counts as busy.
        var callStatus = 2 // calling

        val ongoingCallCount: Int = SendBirdCall.getOngoingCallCount()
        Log.i("Sendbird VOIP [RingingHandle]", "onRinging() => callId: ${call.callId}, getOngoingCallCount(): $ongoingCallCount")

        // without phone state permission or overlay permission, treat as being on a call
        if(  ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ) {
            callStatus = 2
        } else if (!Settings.canDrawOverlays(context)) {
            callStatus = 2
        } else {
            // From Android 12 the state is read for the manager's subscription; earlier versions
            // use the plain call state.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                callStatus = telephonyManager.callStateForSubscription
            } else {
                callStatus = telephonyManager.callState
            }
        }

        // if on calling
        if (ongoingCallCount > 1 || callStatus == TelephonyManager.CALL_STATE_OFFHOOK || callStatus == TelephonyManager.CALL_STATE_RINGING) {
            // The rejected call is ended without any event to Flutter.
            call.end()
        } else {
            val ringingCallListener = RingingCallListener(streamHandler)
            MainActivity.callHandle.directCall = call
            call.setListener(ringingCallListener)

            // 20 : 수신 전화
            Log.i("Sendbird VOIP [RingingHandle]", "on Ringing....")
            streamHandler.eventSink!!.success("2002")
        }
    }
}
