// Stand-in for the calls SDK's com.sendbird.calls.internal.state.DirectCallStateManager (a hosted
// calling service, not rebuilt): it ends its call with the result an end answer names, and logs
// the state steps the SDK's tasks name.
package com.sendbird.calls.internal.state

import com.sendbird.calls.DirectCallImpl
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.BaseEndResponse
import com.sendbird.calls.internal.util.Logger

class DirectCallStateManager(val call: DirectCallImpl) {
    /** A command about the call came in; [e] is set when it stands for a request that failed. */
    fun handleReceivedCommand(command: Command, e: SendBirdException? = null) {
        Logger.v("[DirectCallStateManager] ${call.callId} received ${command.javaClass.simpleName}, error: ${e?.message}")
        if (command is BaseEndResponse) call.finish(command.endResult)
    }

    internal fun step(name: String) {
        Logger.v("[DirectCallStateManager] ${call.callId} $name, ongoing: ${call.isOngoing}")
    }

    companion object {
        @JvmStatic fun applyPendingState(manager: DirectCallStateManager) = manager.step("applyPendingState")
        @JvmStatic fun refreshCallState(manager: DirectCallStateManager) = manager.step("refreshCallState")
        @JvmStatic fun resetCallState(manager: DirectCallStateManager) = manager.step("resetCallState")
        @JvmStatic fun releaseCallState(manager: DirectCallStateManager) = manager.step("releaseCallState")
        @JvmStatic fun restoreCallState(manager: DirectCallStateManager) = manager.step("restoreCallState")
        @JvmStatic fun finalizeCallState(manager: DirectCallStateManager) = manager.step("finalizeCallState")
        @JvmStatic fun updateCallState(manager: DirectCallStateManager) = manager.step("updateCallState")
        @JvmStatic fun clearCallState(manager: DirectCallStateManager) = manager.step("clearCallState")
        @JvmStatic fun syncCallState(manager: DirectCallStateManager) = manager.step("syncCallState")
        @JvmStatic fun checkCallState(manager: DirectCallStateManager) = manager.step("checkCallState")
        @JvmStatic fun commitCallState(manager: DirectCallStateManager) = manager.step("commitCallState")
        @JvmStatic fun notifyCallState(manager: DirectCallStateManager) = manager.step("notifyCallState")
    }
}
