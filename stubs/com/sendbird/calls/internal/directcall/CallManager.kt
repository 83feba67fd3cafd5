// Stand-in for the calls SDK's com.sendbird.calls.internal.directcall.CallManager (a hosted calling
// service, not rebuilt): the process's calls and listeners. It makes the calls the app dials and
// the calls the far side rings (CallService), tells the listeners of incoming ones on the main
// thread, counts the ongoing ones and ends them all on sign-out.
package com.sendbird.calls.internal.directcall

import android.content.Context
import com.sendbird.calls.DialParams
import com.sendbird.calls.DirectCall
import com.sendbird.calls.DirectCallEndResult
import com.sendbird.calls.DirectCallImpl
import com.sendbird.calls.DirectCallUser
import com.sendbird.calls.DirectCallUserRole
import com.sendbird.calls.CallOptions
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.User
import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.handler.DialHandler
import com.sendbird.calls.handler.RecordingListener
import com.sendbird.calls.handler.SendBirdCallListener
import com.sendbird.calls.internal.SoundManager
import com.sendbird.calls.internal.client.AliveDelegate
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.client.EventListener
import com.sendbird.calls.internal.command.directcall.CancelPushCommand
import java.util.UUID

class CallManager(val context: Context, private val commandSender: CommandSender) : AliveDelegate {
    private val listeners = LinkedHashMap<String, SendBirdCallListener?>()
    private val recordingListeners = LinkedHashMap<String, RecordingListener>()
    private val calls = ArrayList<DirectCallImpl>()
    var statsInterval = 0
        private set

    val soundManager: SoundManager
        get() = SoundManager

    val sendBirdCallListeners: Map<String, SendBirdCallListener?>
        get() = synchronized(listeners) { LinkedHashMap(listeners) }

    /** A withdrawn push ends its call as canceled. */
    fun getEventListener(): EventListener = EventListener { command ->
        if (command is CancelPushCommand) findCall(command.callId)?.finish(DirectCallEndResult.CANCELED)
    }

    fun addSendBirdCallListener(identifier: String, listener: SendBirdCallListener) {
        synchronized(listeners) { listeners[identifier] = listener }
    }

    fun removeSendBirdCallListener(identifier: String): SendBirdCallListener? = synchronized(listeners) { listeners.remove(identifier) }

    fun removeAllSendBirdCallListeners() {
        synchronized(listeners) { listeners.clear() }
    }

    fun addRecordingListener(identifier: String, listener: RecordingListener) {
        synchronized(recordingListeners) { recordingListeners[identifier] = listener }
    }

    fun removeRecordingListener(identifier: String): RecordingListener? = synchronized(recordingListeners) { recordingListeners.remove(identifier) }

    fun removeAllRecordingListeners() {
        synchronized(recordingListeners) { recordingListeners.clear() }
    }

    internal fun allCalls(): List<DirectCallImpl> = synchronized(calls) { calls.toList() }

    private fun findCall(callId: String?): DirectCallImpl? = allCalls().firstOrNull { it.callId == callId }

    fun getCall(callId: String?): DirectCall? = findCall(callId)

    fun getIncomingCalls(): List<DirectCall> = getOngoingCalls().filter { !it.isOutgoing }

    fun getOngoingCalls(): List<DirectCall> = allCalls().filter { it.isOngoing }

    /** Ringing calls count too. */
    fun getOngoingCallCount(): Int = getOngoingCalls().size

    /** Places a call from [user]; it rings at the far side and the handler gets it on the main thread. */
    fun dial(user: User, params: DialParams, handler: DialHandler?): DirectCall? {
        val call = DirectCallImpl(
            UUID.randomUUID().toString(),
            DirectCallUser(user.userId, DirectCallUserRole.CALLER),
            DirectCallUser(params.calleeId, DirectCallUserRole.CALLEE),
            true, user, params.customItems.orEmpty(), params.isVideoCall, params.callOptions, commandSender
        )
        synchronized(calls) { calls.add(call) }
        SendBirdCall.runOnThreadOption { handler?.onResult(call, null) }
        return call
    }

    /** A call from [callerId] rings [callee]; every listener hears of it on the main thread. */
    internal fun ring(callerId: String, callee: User, customItems: Map<String, String>, isVideoCall: Boolean): DirectCall {
        val call = DirectCallImpl(
            UUID.randomUUID().toString(),
            DirectCallUser(callerId, DirectCallUserRole.CALLER),
            DirectCallUser(callee.userId, DirectCallUserRole.CALLEE),
            false, callee, customItems, isVideoCall, CallOptions(), commandSender
        )
        synchronized(calls) { calls.add(call) }
        SendBirdCall.runOnThreadOption { sendBirdCallListeners.values.forEach { it?.onRinging(call) } }
        return call
    }

    /** Forgets the calls. */
    fun clearAllCalls() {
        synchronized(calls) { calls.clear() }
    }

    fun setStatsInterval(interval: Int) {
        statsInterval = interval
    }

    /** Calls reach this process as they ring, so none wait to be fetched. */
    fun retrieveCommands(handler: CompletionHandler?) {
        SendBirdCall.runOnThreadOption { handler?.onResult(null) }
    }

    fun endAllCalls() {
        getOngoingCalls().forEach { it.end() }
    }
}
