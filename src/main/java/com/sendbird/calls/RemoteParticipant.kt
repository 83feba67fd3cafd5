/*
 * Represents a participant other than the local user, created only through the companion factory.
 * Assigning a video view stores it, then passes it to the participant's action together with
 * participantId and false.
 */
package com.sendbird.calls

import com.sendbird.calls.internal.model.room.ParticipantObject
import com.sendbird.calls.internal.room.ParticipantAction
import com.sendbird.calls.internal.util.Logger

class RemoteParticipant private constructor(participantObject: ParticipantObject) :
    Participant(participantObject) {
    companion object {
        internal fun createRemoteParticipant(participantObject: ParticipantObject): RemoteParticipant {
            return RemoteParticipant(participantObject)
        }
    }

    internal var attachedTo: String = ""

    internal fun clearAttachedTo() {
        attachedTo = ""
    }

    override var videoView: SendBirdVideoView? = null
        set(value) {
            // Logs the view held before this assignment.
            Logger.v("[RemoteParticipant] setVideoView(videoView: $videoView)")
            field = value
            // Reads participantAction once, so the null check and the call use the same value;
            // with no action, the view is only stored.
            val action: ParticipantAction? = participantAction
            action?.setVideoView(participantId, false, field)
        }
}
