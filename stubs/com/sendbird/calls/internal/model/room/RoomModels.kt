// Stand-in for the calls SDK's room models, com.sendbird.calls.internal.model.room (a hosted
// calling service, not rebuilt), as plain values.
package com.sendbird.calls.internal.model.room

class ParticipantObject(val participantId: String, val userId: String?)

class RoomObject(val roomId: String, val createdAt: Long)
