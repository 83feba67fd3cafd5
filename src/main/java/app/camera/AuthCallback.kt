/*
 * A step in a chain of Sendbird callbacks: deauthentication's answer starts authentication, whose
 * handler carries the FCM token on to registration.
 */
package app.camera

import com.sendbird.calls.AuthenticateParams
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CompletionHandler
import unnamed.AuthenticateWithTokenHandler

/**
 * The signInAndRegisterToken continuation: once deauthenticate answers (an error when nobody was
 * signed in) it authenticates [params]' user; that handler then registers [fcmToken] for the user.
 */
class AuthCallback(private val params: AuthenticateParams, private val fcmToken: String) : CompletionHandler {

    override fun onResult(e: SendBirdException?) {
        // e is never read, so authentication follows a failed deauthenticate exactly as a
        // successful one.
        SendBirdCall.authenticate(params, AuthenticateWithTokenHandler(fcmToken))
    }
}
