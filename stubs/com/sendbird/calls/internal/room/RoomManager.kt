// Stand-in for the calls SDK's rooms, com.sendbird.calls.internal.room (a hosted calling service,
// not rebuilt): RoomManager keeps the listeners, the rooms and invitations this process knows and
// fetches a room through the command sender; the stand-in service hosts no rooms, so creating one
// fails. ParticipantAction and RoomFetchListener are the callbacks its parts use.
package com.sendbird.calls.internal.room

import android.content.Context
import com.sendbird.calls.Room
import com.sendbird.calls.RoomInvitation
import com.sendbird.calls.RoomParams
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.SendBirdVideoView
import com.sendbird.calls.handler.RoomHandler
import com.sendbird.calls.handler.SendBirdCallListener
import com.sendbird.calls.internal.client.AliveDelegate
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.client.EventListener
import com.sendbird.calls.internal.command.room.GetRoomRequest
import com.sendbird.calls.internal.command.room.GetRoomResponse
import com.sendbird.calls.internal.model.room.RoomObject
import com.sendbird.calls.internal.util.Logger

interface ParticipantAction {
    fun setVideoView(participantId: String, isLocal: Boolean, videoView: SendBirdVideoView?)
}

interface RoomFetchListener {
    /** The room a fetched room object stands for, when this process knows it. */
    fun onRoomFetched(roomObject: RoomObject): Room?
}

class RoomManager(val context: Context, private val commandSender: CommandSender) : RoomFetchListener, AliveDelegate {
    private val listeners = LinkedHashMap<String, SendBirdCallListener>()
    private val rooms = LinkedHashMap<String, Room>()
    private val invitations = LinkedHashMap<String, RoomInvitation>()

    fun getEventListener(): EventListener = EventListener { command -> Logger.v("[RoomManager] event ${command.javaClass.simpleName}") }

    fun addSendBirdCallListener(identifier: String, listener: SendBirdCallListener) {
        synchronized(listeners) { listeners[identifier] = listener }
    }

    fun removeSendBirdCallListener(identifier: String): SendBirdCallListener? = synchronized(listeners) { listeners.remove(identifier) }

    fun removeAllSendBirdCallListeners() {
        synchronized(listeners) { listeners.clear() }
    }

    fun createRoom(params: RoomParams, handler: RoomHandler?) {
        SendBirdCall.runOnThreadOption { handler?.onResult(null, SendBirdException.getSendBirdException(SendBirdException.NOT_CONNECTED)) }
    }

    fun fetchRoomById(roomId: String, handler: RoomHandler?) {
        commandSender.send(GetRoomRequest(roomId)) { command, e ->
            val room = (command as? GetRoomResponse)?.let { onRoomFetched(it.room) }
            SendBirdCall.runOnThreadOption { handler?.onResult(room, if (room == null) e ?: SendBirdException.getSendBirdException(1800205) else null) }
        }
    }

    fun getCachedRoomById(roomId: String): Room? = synchronized(rooms) { rooms[roomId] }

    fun getRoomInvitation(roomInvitationId: String): RoomInvitation? = synchronized(invitations) { invitations[roomInvitationId] }

    override fun onRoomFetched(roomObject: RoomObject): Room? = getCachedRoomById(roomObject.roomId)
}
