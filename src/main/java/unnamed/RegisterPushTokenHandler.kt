/*
 * Reports the outcome of a push token registration to the Flutter auth event sink on MainActivity:
 * "5005" with a logged message on failure, "0000" on success. The sink is read with !!, so Flutter
 * must be listening before the result arrives.
 */
package unnamed

import android.util.Log
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CompletionHandler
import th.co.solbevia.lastmile.MainActivity

class RegisterPushTokenHandler() : CompletionHandler {
    override fun onResult(sendBirdException: SendBirdException?) {

        val authStreamHandler = MainActivity.authStreamHandler

        // error
        if (sendBirdException != null) {
            Log.i("Sendbird VOIP [AuthHandle]", "[OnSignIn] registerPushToken -> ${sendBirdException.message}")

            // 5~ : 로그인
            authStreamHandler.eventSink!!.success("5005")

            // success
        } else {
            Log.i("Sendbird VOIP [AuthHandle]", "[OnSignIn] registerPushToken -> success")

            authStreamHandler.eventSink!!.success("0000")
        }
    }
}
