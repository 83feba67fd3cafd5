/*
 * Applies the call's options, read when invoked rather than when built, to the peer connection
 * client if present.
 */
package com.sendbird.calls

import com.sendbird.calls.internal.pc.PeerConnectionClient

internal class SetCallOptionsCallback(private val client: PeerConnectionClient?, private val directCall: DirectCallImpl) :
    () -> Unit? {
    override fun invoke(): Unit? {
        return client?.setCallOptions(directCall.callOptions)
    }
}
