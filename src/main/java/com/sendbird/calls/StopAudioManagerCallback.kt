/*
 * When invoked, stops the audio manager of the given non-null peer connection client.
 */
package com.sendbird.calls

import com.sendbird.calls.internal.pc.PeerConnectionClient

internal class StopAudioManagerCallback(private val client: PeerConnectionClient) :
    () -> Unit {
    override fun invoke() {
        client.stopAudioManager()
    }
}
