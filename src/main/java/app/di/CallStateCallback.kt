/*
 * Turns telephony call-state changes into MainActivity's shared call flag on Android 12 and later.
 */
package app.di

import android.os.Build
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import th.co.solbevia.lastmile.MainActivity

/**
 * Keeps MainActivity.callInProgress: true while the phone line rings or is off-hook (Android 12
 * and later; LegacyCallStateListener before).
 */
@RequiresApi(Build.VERSION_CODES.S)
class CallStateCallback(private val activity: MainActivity) : TelephonyCallback(), TelephonyCallback.CallStateListener {

    override fun onCallStateChanged(state: Int) {
        // The flag is on MainActivity's companion, so it is shared by the process whichever
        // activity was passed in.
        MainActivity.callInProgress = state != TelephonyManager.CALL_STATE_IDLE
    }
}
