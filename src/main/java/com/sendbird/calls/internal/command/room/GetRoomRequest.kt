/*
 * Describes an authenticated GET of one room by its id, sent with an empty JSON body, whose reply
 * is read as a GetRoomResponse carrying the room object.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest.HttpRequestMethod
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.internal.util.emptyJson

internal class GetRoomRequest(
    roomId: String,
) : RoomRequest(), Respondable<GetRoomResponse> {
    /**
     * The room id is placed into the path exactly as given, with no encoding step.
     */
    override val url: String = "/v1/rooms/$roomId"
    override val method: HttpRequestMethod = HttpRequestMethod.GET
    override val isSessionTokenRequired: Boolean = true
    override val payload: String = emptyJson
    override val responseClass: Class<*> = GetRoomResponse::class.java
}
