/*
 * Describes an authenticated POST reporting that a participant is still alive in a room. It is
 * sent with an empty JSON body, and the reply is read as a RoomAliveResponse.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest.HttpRequestMethod
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.internal.util.emptyJson

internal class RoomAliveRequest(
    roomId: String,
    participantId: String
) : RoomRequest(), Respondable<RoomAliveResponse> {
    /**
     * Both the room id and the participant id travel in the path, so the body carries nothing.
     */
    override val url: String = "/v1/rooms/$roomId/participants/$participantId/alive"
    override val method: HttpRequestMethod = HttpRequestMethod.POST
    override val isSessionTokenRequired: Boolean = true
    override val payload: String = emptyJson
    override val responseClass: Class<*> = RoomAliveResponse::class.java
}
