/*
 * Describes an authenticated PUT that turns one participant's video on or off in a room, with the
 * reply read as a ParticipantVideoChangedResponse.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest.HttpRequestMethod
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class ParticipantVideoChangedRequest(
    roomId: String,
    participantId: String,
    val on: Boolean
) : RoomRequest(), Respondable<ParticipantVideoChangedResponse> {
    override val url: String = "/v1/rooms/$roomId/participants/$participantId/video"
    override val method: HttpRequestMethod = HttpRequestMethod.PUT
    override val isSessionTokenRequired: Boolean = true
    /**
     * The payload is rebuilt on each read rather than stored. It is a JsonObject with the single
     * flag, serialized by the shared Gson, so on = true gives {"on":true}.
     */
    override val payload: String
        get() {
            val jsonObject = JsonObject()
            jsonObject.addProperty("on", on)
            return CommandFactory.gson.toJson(jsonObject)
        }
    override val responseClass: Class<*> = ParticipantVideoChangedResponse::class.java
}
