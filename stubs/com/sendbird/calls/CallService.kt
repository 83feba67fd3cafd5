// The far side of the calls SDK stand-in (SendBirdCall): what the hosted calling service and the
// other party do. A test, or a console, rings the signed-in user and answers, declines, lets ring
// out or hangs up the calls the app dials. Each effect reaches the app's listeners on the main thread.
package com.sendbird.calls

object CallService {
    /** An unanswered call ends with NO_ANSWER after this long. */
    const val RINGING_TIMEOUT_MS = 60_000L

    /** Rings the signed-in user with a call from [callerId]; null when the SDK is not started or nobody is signed in. */
    @JvmStatic
    @JvmOverloads
    fun ring(callerId: String, customItems: Map<String, String> = emptyMap(), isVideoCall: Boolean = false): DirectCall? {
        val user = SendBirdCall.getCurrentUser() ?: return null
        return SendBirdCall.callManager?.ring(callerId, user, customItems, isVideoCall)
    }

    /** The newest call the app dialed, or null. */
    @JvmStatic
    fun lastDialed(): DirectCall? = SendBirdCall.callManager?.allCalls()?.lastOrNull { it.isOutgoing }

    /** The callee picks up a dialed call that is still ringing. */
    @JvmStatic
    fun answer(call: DirectCall) {
        if (call.isOutgoing) (call as DirectCallImpl).connect()
    }

    /** The callee declines a dialed call that is still ringing. */
    @JvmStatic
    fun decline(call: DirectCall) {
        if (call.isOutgoing) (call as DirectCallImpl).finishRinging(DirectCallEndResult.DECLINED)
    }

    /** The callee lets a dialed call ring out, as when the ringing timeout passes. */
    @JvmStatic
    fun noAnswer(call: DirectCall) {
        (call as DirectCallImpl).finishRinging(DirectCallEndResult.NO_ANSWER)
    }

    /** The other party hangs up: a connected call completes, a ringing incoming call is canceled by its caller. */
    @JvmStatic
    fun hangUp(call: DirectCall) {
        val impl = call as DirectCallImpl
        impl.finish(if (impl.isConnected) DirectCallEndResult.COMPLETED else if (impl.isOutgoing) DirectCallEndResult.DECLINED else DirectCallEndResult.CANCELED)
    }

    /** The push tokens the service holds for [userId]. */
    @JvmStatic
    fun pushTokens(userId: String): Set<String> = SendBirdCall.pushTokens[userId].orEmpty().toSet()

    /** Forgets everything: app id, user, calls, listeners, push tokens and sounds (between tests). */
    @JvmStatic
    fun reset() {
        SendBirdCall.reset()
    }
}
