/*
 * Describes an authenticated POST reporting that a participant's endpoint in a room has connected,
 * with the reply read as a RoomConnectedResponse.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest.HttpRequestMethod
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.internal.util.emptyJson

internal class RoomConnectedRequest(
    roomId: String,
    participantId: String,
    endpointId: String
) : RoomRequest(), Respondable<RoomConnectedResponse> {
    /**
     * The room, participant and endpoint ids all go into the path, which is why the body is the
     * shared empty JSON value.
     */
    override val url: String =
        "/v1/rooms/$roomId/participants/$participantId/endpoints/$endpointId/connected"
    override val method: HttpRequestMethod = HttpRequestMethod.POST
    override val isSessionTokenRequired: Boolean = true
    override val payload: String = emptyJson
    override val responseClass: Class<*> = RoomConnectedResponse::class.java
}
