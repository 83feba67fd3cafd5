/*
 * Describes an authenticated POST that attaches one of the caller's endpoints in a room to the
 * target given by attachTo, with the reply read as a RoomAttachResponse.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest.HttpRequestMethod
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.shadow.com.google.gson.JsonObject

/**
 * All four constructor values are kept as internal properties, so they stay readable after
 * construction as well as being used for the URL and body.
 */
internal class RoomAttachRequest(
    internal val roomId: String,
    internal val myParticipantId: String,
    internal val endpointId: String,
    internal val attachTo: String

) : RoomRequest(), Respondable<RoomAttachResponse> {
    override val url: String = "/v1/rooms/$roomId/participants/$myParticipantId/endpoints/$endpointId/attach"
    override val method: HttpRequestMethod = HttpRequestMethod.POST
    override val isSessionTokenRequired: Boolean = true
    /**
     * Sends only attach_to, for example {"attach_to":"x"} when attachTo is "x". The room,
     * participant and endpoint ids travel in the path.
     */
    override val payload: String
        get() {
            val dataObj = JsonObject().apply {
                addProperty("attach_to", attachTo)
            }
            return CommandFactory.gson.toJson(dataObj)
        }
    override val responseClass: Class<*> = RoomAttachResponse::class.java
}
