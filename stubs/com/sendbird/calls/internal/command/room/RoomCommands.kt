// Stand-in for the calls SDK's room commands that the tree's room requests answer with,
// com.sendbird.calls.internal.command.room (a hosted calling service, not rebuilt), as plain values.
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.RoomListQuery
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.RoomResponse
import com.sendbird.calls.internal.model.room.RoomObject

enum class RoomInvitationAction(val action: String) { ACCEPT("accept"), DECLINE("decline") }

class RoomListRequest(val params: RoomListQuery.Params, val nextToken: String?) : Command()
class RoomListResponse(val nextToken: String?, val roomObjects: List<RoomObject>) : RoomResponse()

class RoomAcceptedInvitationResponse : RoomResponse()
class RoomCanceledInvitationResponse : RoomResponse()
class RoomDeclinedInvitationResponse : RoomResponse()
class RoomAliveResponse : RoomResponse()
class RoomAttachResponse : RoomResponse()
class RoomConnectedResponse : RoomResponse()
class RoomDeleteCustomItemsResponse(val customItems: Map<String, String>?, val deletedKeys: List<String>?) : RoomResponse()
class RoomFetchCustomItemsResponse(val customItems: Map<String, String>?) : RoomResponse()
