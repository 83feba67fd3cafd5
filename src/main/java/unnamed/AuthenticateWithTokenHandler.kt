/*
 * Receives the result of authenticating one user with the call service. On failure it logs the
 * message and sends "5005" to the Flutter auth event sink on MainActivity. On success it logs,
 * then asks for all push tokens to be removed through a PushTokenHandler built with userId.
 */
package unnamed

import android.util.Log
import app.camera.PushTokenHandler
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.User
import com.sendbird.calls.handler.AuthenticateHandler
import th.co.solbevia.lastmile.MainActivity

class AuthenticateWithTokenHandler(private val userId: String) : AuthenticateHandler {

    override fun onResult(user: User?, e: SendBirdException?) {
        val authStreamHandler = MainActivity.authStreamHandler
        // error
        if (e != null) {
            Log.i("Sendbird VOIP [AuthHandle]", "[OnSignIn] authenticate -> ${e!!.message}")

            // 5~ : 로그인
            authStreamHandler.eventSink!!.success("5005")

            // success
        } else {
            // Success sends no event to the auth sink here.
            Log.i("Sendbird VOIP [AuthHandle]", "[OnSignIn] authenticate -> success")

            // token 삭제
            SendBirdCall.unregisterAllPushTokens(PushTokenHandler(userId, 1))
        }
    }
}
