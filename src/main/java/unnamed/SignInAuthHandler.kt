/*
 * Handles the result of sign-in authentication. A failure is logged and reported to the Flutter
 * auth event sink on MainActivity as "5005". A success sends no event and logs nothing.
 */
package unnamed

import android.util.Log
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.User
import com.sendbird.calls.handler.AuthenticateHandler
import th.co.solbevia.lastmile.MainActivity

// SBCall Auth 핸들러
class SignInAuthHandler() : AuthenticateHandler {
    override fun onResult(user: User?, sendBirdException: SendBirdException?) {

        val authStreamHandler = MainActivity.authStreamHandler

        // error
        if (sendBirdException != null) {
            Log.i("Sendbird VOIP [AuthHandle]", "[OnSignIn] authenticate -> ${sendBirdException.message}")

            // 5~ : 로그인
            authStreamHandler.eventSink!!.success("5005")
        }
    }
}
