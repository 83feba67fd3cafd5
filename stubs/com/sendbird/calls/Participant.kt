// Stand-in for the calls SDK's room participants, com.sendbird.calls.Participant and
// LocalParticipant (a hosted calling service, not rebuilt).
package com.sendbird.calls

import com.sendbird.calls.internal.model.room.ParticipantObject
import com.sendbird.calls.internal.room.ParticipantAction

open class Participant(participantObject: ParticipantObject) {
    val participantId: String = participantObject.participantId
    open var videoView: SendBirdVideoView? = null
    internal var participantAction: ParticipantAction? = null
}

class LocalParticipant(participantObject: ParticipantObject) : Participant(participantObject)
