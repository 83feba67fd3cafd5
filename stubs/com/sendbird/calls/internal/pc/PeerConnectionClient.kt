// Stand-in for the calls SDK's media connection, com.sendbird.calls.internal.pc.PeerConnectionClient
// (a hosted calling service, not rebuilt): it keeps the call options, the session descriptions and
// ICE candidates handed to it and the events it reports; no media flows.
package com.sendbird.calls.internal.pc

import android.content.Context
import com.sendbird.calls.CallOptions
import com.sendbird.calls.internal.util.Logger
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

enum class PeerConnectionClientStatus { ACTIVE, INACTIVE }

enum class Direction { SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE }

class PeerConnectionClient(
    val context: Context,
    val isVideoCall: Boolean,
    val isInitiator: Boolean,
    var status: PeerConnectionClientStatus,
    val peerConnectionId: String,
    val sharedEglBase: EglBase?,
    val isIceServerRequired: Boolean,
    val useIceRestart: Boolean,
    val audioDirection: Direction,
    val videoDirection: Direction
) {
    var callOptions: CallOptions? = null
        private set
    var isAudioManagerRunning = true
        private set
    var localDescription: SessionDescription? = null
        private set
    var remoteDescription: SessionDescription? = null
        private set
    val localCandidates = ArrayList<IceCandidate>()
    val remoteCandidates = ArrayList<IceCandidate>()
    /** The events reported, in order. */
    val events = ArrayList<String>()

    fun setCallOptions(callOptions: CallOptions) {
        this.callOptions = callOptions
    }

    fun stopAudioManager() {
        isAudioManagerRunning = false
    }

    private fun record(event: String) {
        Logger.d("[PeerConnectionClient] $event")
        synchronized(events) { events.add(event) }
    }

    /** Reports of the connection's events. */
    class PeerConnectionEventsImpl {
        companion object {
            @JvmStatic
            fun reportEvent(client: PeerConnectionClient) = client.record("event")

            @JvmStatic
            fun reportChange(client: PeerConnectionClient) = client.record("change")

            @JvmStatic
            fun reportUpdate(client: PeerConnectionClient) = client.record("update")

            @JvmStatic
            fun reportStatus(client: PeerConnectionClient) = client.record("status ${client.status}")
        }
    }

    companion object {
        @JvmStatic
        fun applyIceCandidate(client: PeerConnectionClient, candidate: IceCandidate) {
            synchronized(client.remoteCandidates) { client.remoteCandidates.add(candidate) }
        }

        @JvmStatic
        fun forwardIceCandidate(client: PeerConnectionClient, candidate: IceCandidate) {
            synchronized(client.localCandidates) { client.localCandidates.add(candidate) }
        }

        @JvmStatic
        fun applyIceCandidates(client: PeerConnectionClient, candidates: Array<IceCandidate>) {
            synchronized(client.remoteCandidates) { client.remoteCandidates.addAll(candidates) }
        }

        @JvmStatic
        fun forwardIceCandidates(client: PeerConnectionClient, candidates: Array<IceCandidate>) {
            synchronized(client.localCandidates) { client.localCandidates.addAll(candidates) }
        }

        @JvmStatic
        fun applySessionDescription(client: PeerConnectionClient, description: SessionDescription) {
            client.remoteDescription = description
        }

        @JvmStatic
        fun forwardSessionDescription(client: PeerConnectionClient, description: SessionDescription) {
            client.localDescription = description
        }

        @JvmStatic
        fun processClientEvent(client: PeerConnectionClient) = client.record("client event")

        @JvmStatic
        fun processClientUpdate(client: PeerConnectionClient) = client.record("client update")
    }
}
