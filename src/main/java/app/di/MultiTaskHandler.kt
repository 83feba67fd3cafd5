package app.di

import N3.i_2
import android.util.Log
import com.sendbird.calls.DirectCall
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.DialHandler
import th.co.solbevia.lastmile.MainActivity
import unnamed.DialingCallListener
import unnamed.UnregisterPushTokenHandler

/**
 * One class serving many small callbacks; [kind] selects which behavior each call runs.
 */
class MultiTaskHandler(@JvmField val kind: Int) : DialHandler, N3.d_2<Any?> {

    override fun onComplete(task: i_2<Any?>) {
        val authEventStreamHandler = MainActivity.authStreamHandler
        if (task.k()) {
            val token = (task.i() as String).toString()
            SendBirdCall.unregisterPushToken(token, UnregisterPushTokenHandler())
        } else {
            Log.i("Main Sendbird VOIP", "unregisterFcmToken() Fail To Get FCM Token " + task.h())
        }
    }

    /**
     * The event sink gets "5404" on error and "1000" on success. If no sink is set, the !! throws.
     */
    override fun onResult(directCall: DirectCall?, e: SendBirdException?) = if (e != null) {
        Log.i("Main Sendbird VOIP", "[MakeCall] dial -> " + e.message)
        MainActivity.directCallStreamHandler.eventSink!!.success("5404")
    } else {
        Log.i("Main Sendbird VOIP", "[MakeCall] dial -> success")
        // The call is stored before the null check, so a null call with no error throws only after
        // it is saved.
        MainActivity.callHandle.directCall = directCall
        directCall!!
        MainActivity.directCallStreamHandler.eventSink!!.success("1000")
        MainActivity.authStreamHandler
        directCall.setListener(DialingCallListener())
    }
}
