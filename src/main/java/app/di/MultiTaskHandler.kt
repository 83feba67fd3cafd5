/*
 * Turns Google Tasks and Sendbird Calls callbacks into actions on MainActivity's shared handlers.
 * A finished token task leads to unregistering that push token, and a dial result sends a status
 * string to the direct-call event sink.
 */
package app.di

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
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
class MultiTaskHandler(@JvmField val kind: Int) : DialHandler, OnCompleteListener<String> {

    /**
     * When the task succeeds, its string result is passed as the token to unregisterPushToken;
     * when it fails, the exception is only logged.
     */
    override fun onComplete(task: Task<String>) {
        val authEventStreamHandler = MainActivity.authStreamHandler
        if (task.isSuccessful) {
            val token = task.result
            SendBirdCall.unregisterPushToken(token, UnregisterPushTokenHandler())
        } else {
            Log.i("Main Sendbird VOIP", "unregisterFcmToken() Fail To Get FCM Token " + task.exception)
        }
    }

    override fun onResult(directCall: DirectCall?, e: SendBirdException?) = if (e != null) {
        Log.i("Main Sendbird VOIP", "[MakeCall] dial -> " + e.message)
        // A dial error sends "5404" to the sink, and success sends "1000"; eventSink!! throws if
        // no sink is set.
        MainActivity.directCallStreamHandler.eventSink!!.success("5404")
    } else {
        Log.i("Main Sendbird VOIP", "[MakeCall] dial -> success")
        MainActivity.callHandle.directCall = directCall
        // This throws if success arrives with a null call; after it, directCall is smart-cast to
        // non-null for setListener.
        directCall!!
        MainActivity.directCallStreamHandler.eventSink!!.success("1000")
        MainActivity.authStreamHandler
        directCall.setListener(DialingCallListener())
    }
}
