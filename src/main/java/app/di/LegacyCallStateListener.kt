/*
 * The pre-Android 12 route to the same call flag, through the deprecated PhoneStateListener.
 */
package app.di

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import th.co.solbevia.lastmile.MainActivity

/**
 * Keeps MainActivity.callInProgress before Android 12: true while the phone line rings or is
 * off-hook.
 */
@Suppress("DEPRECATION")
class LegacyCallStateListener(private val activity: MainActivity) : PhoneStateListener() {

    @Deprecated("Deprecated in Java")
    override fun onCallStateChanged(state: Int, phoneNumber: String?) {
        // phoneNumber is not read; every state but IDLE sets the flag.
        MainActivity.callInProgress = state != TelephonyManager.CALL_STATE_IDLE
    }
}
