package unnamed

import android.content.Context
import android.telephony.TelephonyManager
import com.sendbird.calls.SendBirdCall
import io.flutter.plugin.common.EventChannel
import java.util.UUID
import th.co.solbevia.lastmile.R

class CallEventStreamHandler : EventChannel.StreamHandler {

    var eventSink: EventChannel.EventSink? = null

    /**
     * context must be non-null. If init returns false, only 1001 is sent and no listener is
     * registered.
     */
    fun initCalls(context: Context?, key: String?, telephonyManager: TelephonyManager) {
        // 1001 and 1000 reach Flutter only if it listens already; the SDK is started either way.
        eventSink?.success("1001") // 10 : 수신콜 bundle loading (init)
        // Init and handle ringing service here.
        // Initialize Call
        if (SendBirdCall.init(context!!, key)) {

            // Remove all listener
            SendBirdCall.removeAllListeners()

            // Ringing
            val identifier: String = UUID.randomUUID().toString()
            // Listeners were all removed just above, so repeated init calls keep exactly one
            // ringing listener under a fresh random id.
            SendBirdCall.addListener(identifier, SendBirdRingingListener(this, context, telephonyManager))

            // If you use custom resource which is different from one in the Calls SDK, you can override it as follow.
            SendBirdCall.Options.addDirectCallSound(SendBirdCall.SoundType.DIALING, R.raw.dialing)
            SendBirdCall.Options.addDirectCallSound(SendBirdCall.SoundType.RINGING, R.raw.ringing)
            SendBirdCall.Options.addDirectCallSound(SendBirdCall.SoundType.RECONNECTING, R.raw.reconnecting)
            SendBirdCall.Options.addDirectCallSound(SendBirdCall.SoundType.RECONNECTED, R.raw.reconnected)

            SendBirdCall.Options.setDirectCallDialingSoundOnWhenSilentOrVibrateMode(true)

            eventSink?.success("1000") // 10 : 수신콜 bundle loading (init) end
        }
    }

    /**
     * EventChannel.StreamHandler
     */
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        // eventSink is null until Flutter subscribes, and each listen replaces it.
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {}
}
