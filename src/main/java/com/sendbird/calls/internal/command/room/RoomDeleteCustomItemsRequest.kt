/*
 * Describes an authenticated DELETE of a room's custom items, where the body lists the keys to
 * remove, with the reply read as a RoomDeleteCustomItemsResponse.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest.HttpRequestMethod
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.Respondable
import com.sendbird.calls.internal.command.RoomRequest
import com.sendbird.calls.shadow.com.google.gson.JsonArray
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class RoomDeleteCustomItemsRequest(
    callId: String,
    private val customItemKeys: Set<String>?
) : RoomRequest(), Respondable<RoomDeleteCustomItemsResponse> {
    /**
     * The room id arrives under the name callId and is placed into the path.
     */
    override val url: String = "/v1/rooms/$callId/custom_items"
    override val method: HttpRequestMethod = HttpRequestMethod.DELETE
    override val isSessionTokenRequired: Boolean = true

    override val payload: String
        get() {
            val obj = JsonObject()
            // A null or empty set leaves out the keys field, so the body is just {}. A set
            // {"a","b"} gives {"keys":["a","b"]}, with the array order following the set's
            // iteration order.
            if (!customItemKeys.isNullOrEmpty()) {
                val keysArray = JsonArray()
                customItemKeys.forEach {
                    keysArray.add(it)
                }
                obj.add("keys", keysArray)
            }
            return CommandFactory.gson.toJson(obj)
        }
    override val responseClass: Class<*> = RoomDeleteCustomItemsResponse::class.java
}
