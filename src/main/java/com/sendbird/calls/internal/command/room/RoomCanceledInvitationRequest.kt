/*
 * Describes an authenticated DELETE on a room's invitation that withdraws the invite sent to one
 * invitee, with the reply read as a RoomCanceledInvitationResponse.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest.HttpRequestMethod
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class RoomCanceledInvitationRequest(
    roomId: String,
    private val inviteeId: String
) : RoomRequest(), Respondable<RoomCanceledInvitationResponse> {
    override val url: String = "/v1/rooms/$roomId/invitation"
    override val method: HttpRequestMethod = HttpRequestMethod.DELETE
    override val isSessionTokenRequired: Boolean = true
    /**
     * This DELETE still carries a JSON body naming the invitee. The path holds only the room id,
     * so the body is where the invitee is identified.
     */
    override val payload: String
        get() {
            val obj = JsonObject().apply {
                addProperty("invitee_id", inviteeId)
            }
            return CommandFactory.gson.toJson(obj)
        }
    override val responseClass: Class<*> = RoomCanceledInvitationResponse::class.java
}
