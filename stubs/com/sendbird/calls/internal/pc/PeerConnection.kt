// Stand-in for the calls SDK's com.sendbird.calls.internal.pc.PeerConnection helpers (a hosted
// calling service, not rebuilt).
package com.sendbird.calls.internal.pc

import callbacks.CallCompletion

object PeerConnection {
    /** Runs [target] now, on the caller's thread. */
    @JvmStatic
    fun runCompletion(target: CallCompletion) {
        target.onComplete()
    }
}
