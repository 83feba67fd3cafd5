/*
 * Reports the outcome of sign-out deauthentication. Success logs and sends "4001" to the Flutter
 * auth event sink on MainActivity. Failure is only logged, so Flutter receives no event in that
 * case.
 */
package unnamed

import android.util.Log
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CompletionHandler
import th.co.solbevia.lastmile.MainActivity

class SignOutDeauthHandler() : CompletionHandler {
    override fun onResult(sendBirdException: SendBirdException?) {

        val authStreamHandler = MainActivity.authStreamHandler

        // error
        if (sendBirdException != null) {
            Log.i("Sendbird VOIP [AuthHandle]", "[OnSignOut] deauthenticate -> ${sendBirdException.message}")

            // success
        } else {
            Log.i("Sendbird VOIP [AuthHandle]", "[OnSignOut] deauthenticate -> success")

            authStreamHandler.eventSink!!.success("4001")
        }
    }
}
