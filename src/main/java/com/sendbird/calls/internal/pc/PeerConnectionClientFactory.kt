/*
 * Builds PeerConnectionClient objects through one entry point that logs the call and then passes
 * every argument by name to the constructor. The defaults describe an active, initiating video
 * call that needs ICE servers, allows ICE restart, and both sends and receives audio and video.
 */
package com.sendbird.calls.internal.pc

import android.content.Context
import com.sendbird.calls.internal.util.Logger
import org.webrtc.EglBase

object PeerConnectionClientFactory {

    @Synchronized
    internal fun createPeerConnectionClient(
        context: Context,
        isVideoCall: Boolean = true,
        isInitiator: Boolean = true,
        status: PeerConnectionClientStatus = PeerConnectionClientStatus.ACTIVE,
        peerConnectionId: String = "",
        sharedEglBase: EglBase? = null,
        isIceServerRequired: Boolean = true,
        useIceRestart: Boolean = true,
        audioDirection: Direction = Direction.SEND_RECV,
        videoDirection: Direction = Direction.SEND_RECV
    ): PeerConnectionClient {
        Logger.d("[PeerConnectionClientFactory] createPeerConnectionClient()")
        return PeerConnectionClient(
            context = context,
            isVideoCall = isVideoCall,
            isInitiator = isInitiator,
            status = status,
            peerConnectionId = peerConnectionId,
            sharedEglBase = sharedEglBase,
            isIceServerRequired = isIceServerRequired,
            useIceRestart = useIceRestart,
            audioDirection = audioDirection,
            videoDirection = videoDirection
        )
    }
}
