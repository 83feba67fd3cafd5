/*
 * Handles the result of removing a push token. Success logs and sends "4001" to the Flutter auth
 * event sink on MainActivity, the same code sign-out sends. Failure is only logged with its
 * message, and no event is sent.
 */
package unnamed

import android.util.Log
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CompletionHandler
import th.co.solbevia.lastmile.MainActivity

class UnregisterPushTokenHandler() : CompletionHandler {
    override fun onResult(sendBirdException: SendBirdException?) {

        val authStreamHandler = MainActivity.authStreamHandler

        // error
        if (sendBirdException != null) {
            Log.i("Sendbird VOIP [AuthHandle]", "unregisterPushToken() => Failed (e: ${sendBirdException.message})")

            // success
        } else {
            Log.i("Sendbird VOIP [AuthHandle]", "unregisterPushToken() => success")

            authStreamHandler.eventSink!!.success("4001")
        }
    }

}
