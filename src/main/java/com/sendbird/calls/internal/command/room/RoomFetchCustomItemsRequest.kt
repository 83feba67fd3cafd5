/*
 * Describes an authenticated GET of a room's custom items, keyed by callId in the path, with the
 * reply read as a RoomFetchCustomItemsResponse.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest.HttpRequestMethod
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest

internal class RoomFetchCustomItemsRequest(
    callId: String
) : RoomRequest(), Respondable<RoomFetchCustomItemsResponse> {
    override val url: String = "/v1/rooms/$callId/custom_items"
    override val method: HttpRequestMethod = HttpRequestMethod.GET
    override val isSessionTokenRequired: Boolean = true
    /**
     * The payload here is a literal empty string, not the shared emptyJson value that
     * GetRoomRequest sends.
     */
    override val payload: String = ""
    override val responseClass: Class<*> = RoomFetchCustomItemsResponse::class.java
}
