/*
 * Describes an authenticated PUT on a room's invitation that declines an invite from a named
 * inviter, with the reply read as a RoomDeclinedInvitationResponse.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest.HttpRequestMethod
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class RoomDeclinedInvitationRequest(
    roomId: String,
    private val inviterId: String
) : RoomRequest(), Respondable<RoomDeclinedInvitationResponse> {
    /**
     * This is the same path and method used to accept an invite. Only the action value in the body
     * marks this request as a decline.
     */
    override val url: String = "/v1/rooms/$roomId/invitation"
    override val method: HttpRequestMethod = HttpRequestMethod.PUT
    override val isSessionTokenRequired: Boolean = true
    /**
     * Builds an object holding the decline action and the inviter id, serialized by the shared
     * Gson on every read.
     */
    override val payload: String
        get() {
            val obj = JsonObject().apply {
                addProperty("action", RoomInvitationAction.DECLINE.action)
                addProperty("inviter_id", inviterId)
            }
            return CommandFactory.gson.toJson(obj)
        }
    override val responseClass: Class<*> = RoomDeclinedInvitationResponse::class.java
}
