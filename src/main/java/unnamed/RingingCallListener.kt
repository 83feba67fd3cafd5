package unnamed

import android.util.Log
import com.sendbird.calls.DirectCall
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.handler.DirectCallListener

// SBCall 수신 전화
class RingingCallListener(private val streamHandler: CallEventStreamHandler) : DirectCallListener() {

    /**
     * 수신 콜 Ready (수신 전화 받은 시점)
     */
    override fun onConnected(call: DirectCall) {

        // Sends to the stream handler passed in, not to MainActivity's static one.
        Log.i("Sendbird VOIP [RingingHandle]", "onConnected() => callId: ${call.callId}")
        // 00 : 정보전달용
        streamHandler.eventSink!!.success("0000")
    }

    /**
     * 수신 콜 Release (수신 전화 중 혹은 전화 끝난 후)
     */
    override fun onEnded(call: DirectCall) {

        // The count and endResult are only logged. Every end emits 4000, whatever the reason.
        val ongoingCallCount: Int = SendBirdCall.getOngoingCallCount()

        Log.i("Sendbird VOIP [RingingHandle]", "onEnded() => callId: ${call.callId}, getOngoingCallCount(): $ongoingCallCount, result() : ${call.endResult.name}")
        // 40 : 기타
        streamHandler.eventSink!!.success("4000")
    }
}
