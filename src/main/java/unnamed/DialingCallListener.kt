/*
 * Listens to an outgoing call and turns its outcome into string codes on MainActivity's
 * direct-call event sink. Once connected it sends "0000"; when the call ends it sends "4100" for
 * no answer, "4200" for declined and "4000" for any other result. Each send uses !!, so the sink
 * must be set before these callbacks fire.
 */
package unnamed

import android.util.Log
import com.sendbird.calls.AudioDevice
import com.sendbird.calls.DirectCall
import com.sendbird.calls.handler.DirectCallListener
import th.co.solbevia.lastmile.MainActivity

// SBCall 발신 전화
class DialingCallListener() : DirectCallListener() {

    override fun onEnded(call: DirectCall) {

        val directCallStreamHandler = MainActivity.directCallStreamHandler

        Log.i("Sendbird VOIP [DirectCallHandle]", "[OnDialListener] onEnded")
        // Matches the end result by its enum name text; any name other than these two goes to the
        // 4000 branch.
        if (call.endResult.name == "NO_ANSWER") {
            // 41 : 부재중
            directCallStreamHandler.eventSink!!.success("4100")

        } else if (call.endResult.name == "DECLINED") {
            // 42 : 거절
            directCallStreamHandler.eventSink!!.success("4200")

        } else {
            // 40 : 기타
            directCallStreamHandler.eventSink!!.success("4000")
        }
    }

    override fun onConnected(call: DirectCall) {

        val directCallStreamHandler = MainActivity.directCallStreamHandler

        Log.i("Sendbird VOIP [DirectCallHandle]", "[OnDialListener] onConnected")
        // 00 : 성공
        directCallStreamHandler.eventSink!!.success("0000")
    }

    override fun onAudioDeviceChanged(
        call: DirectCall,
        currentAudioDevice: AudioDevice?,
        availableAudioDevices: Set<AudioDevice?>
    ) {

        val authStreamHandler = MainActivity.authStreamHandler

        Log.i("Sendbird VOIP [DirectCallHandle]", "[OnDialListener] onAudioDeviceChanged")
        // Each audio device change unmutes the microphone, whatever device is now current.
        call.unmuteMicrophone()
    }
}
