/*
 * A Sendbird completion callback whose constructor kind picks what an answer leads to: on the
 * sign-out path it chains into deauthentication, and for the audio-device calls it only writes a
 * log line. Each call site builds its own instance with its kind.
 */
package app.callbacks

import android.util.Log
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CompletionHandler
import unnamed.SignOutDeauthHandler

/**
 * [kind] 3 continues signOut: after the push tokens are unregistered, whatever the answer, it
 * deauthenticates (SignOutDeauthHandler reports 4001). Kinds 8 (earpiece) and 9 (speakerphone) get
 * the result of selectAudioDevice, which is only logged.
 */
class DefaultCorruptionHandler(private val kind: Int) : CompletionHandler {

    override fun onResult(e: SendBirdException?) {
        when (kind) {
            3 -> {
                if (e != null) {
                    Log.i("Sendbird VOIP [AuthHandle]", "[OnSignOut] unregisterAllPushTokens -> ${e.message}")
                }
                // Reached after an error as well, so sign-out goes on when unregistering failed.
                SendBirdCall.deauthenticate(SignOutDeauthHandler())
            }
            else -> {
                // Any kind other than 3 and 8 is logged as SPEAKERPHONE.
                val device = if (kind == 8) "EARPIECE" else "SPEAKERPHONE"
                Log.i("Sendbird VOIP [DirectCallHandle]", "[setAudioDevice] $device -> ${e?.message ?: "success"}")
            }
        }
    }
}
