// Stand-in for the calls SDK's com.sendbird.calls.DirectCallImpl (a hosted calling service, not
// rebuilt): one call's state in this process (ringing, connected, ended), its audio route, its
// microphone and custom items. Local actions and the far side's (CallService) change the state at
// once; the listener hears of each change on the main thread. No media flows.
package com.sendbird.calls

import android.os.Handler
import android.os.Looper
import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.handler.CustomItemsHandler
import com.sendbird.calls.handler.DirectCallListener
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.command.directcall.AnswerRequest
import com.sendbird.calls.internal.command.directcall.OfferRequest
import com.sendbird.calls.internal.state.DirectCallStateManager
import java.util.concurrent.ScheduledExecutorService

/** Told of audio route changes inside the SDK. */
interface DirectCallInternalListener {
    fun onCallAudioDeviceChanged(call: DirectCallImpl, currentAudioDevice: AudioDevice?, availableAudioDevices: Set<AudioDevice>)
}

class DirectCallImpl internal constructor(
    override val callId: String,
    override val caller: DirectCallUser,
    override val callee: DirectCallUser,
    override val isOutgoing: Boolean,
    internal val localUser: User?,
    customItems: Map<String, String>,
    override val isVideoCall: Boolean,
    internal var callOptions: CallOptions,
    private val commandSender: CommandSender?
) : DirectCall() {
    private enum class State { RINGING, CONNECTED, ENDED }

    private var state = State.RINGING
    private var listener: DirectCallListener? = null
    private val items = LinkedHashMap(customItems)

    internal val stateManager = DirectCallStateManager(this)
    internal var internalListener: DirectCallInternalListener? = null
    internal var wasHoldCommandRelayed = false
    internal val holdedBy: MutableSet<String> = LinkedHashSet()
    internal var isOnHold = false
        private set
    internal val scheduledExecutorService: ScheduledExecutorService by lazy { ScheduledExecutorServiceFactory() }

    override var endResult = DirectCallEndResult.NONE
        private set
    override var isLocalAudioEnabled = callOptions.audioEnabled
        private set
    override var currentAudioDevice: AudioDevice? = AudioDevice.EARPIECE
        private set
    /**
     * Fixed to these two devices whatever the hardware, whereas the library lists the devices
     * actually connected, such as a wired headset or Bluetooth.
     */
    override val availableAudioDevices: Set<AudioDevice> = linkedSetOf(AudioDevice.EARPIECE, AudioDevice.SPEAKERPHONE)
    override val isOngoing: Boolean
        get() = state != State.ENDED
    internal val isConnected: Boolean
        get() = state == State.CONNECTED
    override val customItems: Map<String, String>
        get() = synchronized(items) { LinkedHashMap(items) }

    init {
        // Always sixty seconds here, while the library lets SendBirdCall.Options change the
        // ringing timeout.
        Handler(Looper.getMainLooper()).postDelayed({ finishRinging(DirectCallEndResult.NO_ANSWER) }, CallService.RINGING_TIMEOUT_MS)
    }

    override fun setListener(listener: DirectCallListener?) {
        this.listener = listener
    }

    override fun accept(params: AcceptParams) {
        if (isOutgoing) return
        params.callOptions?.let {
            callOptions = it
            isLocalAudioEnabled = it.audioEnabled
        }
        connect()
    }

    /** Hangs up: a connected call completes, a dialed one is canceled, a ringing incoming one declined. */
    override fun end() {
        finish(if (isConnected) DirectCallEndResult.COMPLETED else if (isOutgoing) DirectCallEndResult.CANCELED else DirectCallEndResult.DECLINED)
    }

    override fun muteMicrophone() {
        // Only flips the flag; in the library the other party is also told, and its listener hears
        // of the change.
        isLocalAudioEnabled = false
    }

    override fun unmuteMicrophone() {
        isLocalAudioEnabled = true
    }

    override fun selectAudioDevice(audioDevice: AudioDevice, handler: CompletionHandler?) {
        val error = when {
            !isOngoing -> SendBirdException.getSendBirdException(SendBirdException.CALL_ENDED)
            audioDevice !in availableAudioDevices -> SendBirdException.getSendBirdException("audioDevice")
            else -> null
        }
        if (error == null) currentAudioDevice = audioDevice
        SendBirdCall.runOnThreadOption {
            handler?.onResult(error)
            if (error == null) listener?.onAudioDeviceChanged(this, audioDevice, availableAudioDevices)
        }
    }

    override fun updateCustomItems(customItems: Map<String, String>, handler: CustomItemsHandler?) {
        synchronized(items) { items.putAll(customItems) }
        val all = this.customItems
        SendBirdCall.runOnThreadOption { handler?.onResult(all, customItems.keys.toList(), null) }
    }

    override fun deleteCustomItems(customItemKeys: Set<String>?, handler: CustomItemsHandler?) {
        val deleted = synchronized(items) { (customItemKeys ?: items.keys.toSet()).filter { items.remove(it) != null } }
        val all = this.customItems
        SendBirdCall.runOnThreadOption { handler?.onResult(all, deleted, null) }
    }

    /** A ringing call connects (accepted here, or answered by the far side). */
    internal fun connect() {
        synchronized(this) {
            if (state != State.RINGING) return
            state = State.CONNECTED
        }
        // Only onConnected is called; the library's listener first hears onEstablished, when the
        // callee accepts.
        SendBirdCall.runOnThreadOption { listener?.onConnected(this) }
    }

    internal fun finishRinging(result: DirectCallEndResult) {
        if (state == State.RINGING) finish(result)
    }

    internal fun finish(result: DirectCallEndResult) {
        synchronized(this) {
            if (state == State.ENDED) return
            state = State.ENDED
            endResult = result
        }
        SendBirdCall.runOnThreadOption { listener?.onEnded(this) }
    }

    internal fun onHoldEvent(isLocal: Boolean, isOnHold: Boolean, holders: Set<String>) {
        this.isOnHold = isOnHold
        holdedBy.clear()
        holdedBy.addAll(holders)
    }

    fun sendAnswerRequest(request: AnswerRequest, retryCounter: Int) {
        commandSender?.send(request, SendAnswerRequestCallback(retryCounter, this, request))
    }

    fun sendOfferRequest(request: OfferRequest, retryCounter: Int) {
        commandSender?.send(request, SendOfferRequestCallback(retryCounter, this, request))
    }

    override fun toString(): String = "DirectCall(callId=$callId, caller=${caller.userId}, callee=${callee.userId}, endResult=$endResult)"

    companion object {
        /** Hands a result to its handler on the main thread. */
        @JvmStatic
        fun notifyResult(handler: CompletionHandler?, e: SendBirdException?) {
            SendBirdCall.runOnThreadOption { handler?.onResult(e) }
        }

        /** Hands the last result of an operation to its handler at once when on the main thread. */
        @JvmStatic
        fun notifyFinalResult(handler: CompletionHandler?, e: SendBirdException?) {
            if (Looper.myLooper() == Looper.getMainLooper()) handler?.onResult(e) else notifyResult(handler, e)
        }
    }
}
