// Stand-in for the calls SDK's com.sendbird.calls.DirectCall (a hosted calling service, not
// rebuilt): the public face of a one-to-one call; DirectCallImpl holds its state.
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.handler.CustomItemsHandler
import com.sendbird.calls.handler.DirectCallListener

abstract class DirectCall {
    abstract val callId: String
    abstract val caller: DirectCallUser?
    abstract val callee: DirectCallUser?
    abstract val isOutgoing: Boolean
    abstract val isVideoCall: Boolean
    abstract val customItems: Map<String, String>
    /** NONE until the call ends. */
    abstract val endResult: DirectCallEndResult
    /** True while the call rings or is connected. */
    abstract val isOngoing: Boolean
    abstract val isLocalAudioEnabled: Boolean
    abstract val currentAudioDevice: AudioDevice?
    abstract val availableAudioDevices: Set<AudioDevice>

    abstract fun setListener(listener: DirectCallListener?)
    abstract fun accept(params: AcceptParams)
    abstract fun end()
    abstract fun muteMicrophone()
    abstract fun unmuteMicrophone()
    abstract fun selectAudioDevice(audioDevice: AudioDevice, handler: CompletionHandler?)
    abstract fun updateCustomItems(customItems: Map<String, String>, handler: CustomItemsHandler?)
    abstract fun deleteCustomItems(customItemKeys: Set<String>?, handler: CustomItemsHandler?)
}
