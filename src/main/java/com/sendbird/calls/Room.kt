package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.handler.CustomItemsHandler
import com.sendbird.calls.handler.RoomInvitationHandler

/**
 * Represents a Room.
 * A local user enters a room through its [LocalParticipant] and can invite others using their User IDs.
 */
interface Room {
    /** Returns the ID of the room. */
    val roomId: String

    /** Returns the type of this room. */
    val type: RoomType

    /** Returns the state of this room. */
    val state: RoomState

    /** Returns the participants in this room. */
    val participants: MutableList<Participant?>

    /** Returns the remote participants in this room. */
    val remoteParticipants: MutableList<RemoteParticipant?>

    /** Returns the local participant of this room. */
    val localParticipant: LocalParticipant

    /** Returns the custom data set. */
    val customItems: Map<String, String>

    /** Returns the User ID of the creator. */
    val createdBy: String

    /** Returns the time when this room was created. */
    val createdAt: Long

    /** Returns the current audio device. */
    val currentAudioDevice: AudioDevice

    /** Returns the set of available audio devices. */
    val availableAudioDevices: Set<AudioDevice?>

    /**
     * Enters this room.
     *
     * @param params A [EnterParams] instance.
     * @param handler The callback to be notified when [enter] succeeds or fails.
     */
    fun enter(params: EnterParams, handler: CompletionHandler?)

    /**
     * Exits (leaves) this room.
     */
    fun exit()

    /**
     * Invites another user to this room using the User ID.
     *
     * @param inviteeId The User ID of the invitee.
     * @param handler The callback to be notified when [sendInvitation] succeeds or fails.
     */
    fun sendInvitation(inviteeId: String, handler: RoomInvitationHandler?)

    /**
     * Updates or adds custom data items in the room.
     *
     * @param customItems The custom data set to add or update.
     * @param handler A [CustomItemsHandler] instance that returns the updated custom data and errors (if any) as a result.
     */
    fun updateCustomItems(customItems: Map<String, String>, handler: CustomItemsHandler?)

    /**
     * Deletes custom data items of the room using keys.
     *
     * @param customItemKeys The custom data item's keys to delete.
     * @param handler A [CustomItemsHandler] instance that returns the updated custom data and errors (if any) as a result.
     */
    fun deleteCustomItems(customItemKeys: Set<String>, handler: CustomItemsHandler?)

    /**
     * Fetches the custom data set of the room.
     *
     * @param handler A [CustomItemsHandler] instance that returns the custom data and errors (if any) as a result.
     */
    fun fetchCustomItems(handler: CustomItemsHandler?)

    /**
     * Adds a listener to the [Room].
     * @param identifier The identifier for the listener.
     * @param listener A [RoomListener] instance.
     * @see RoomListener
     */
    fun addListener(identifier: String, listener: RoomListener?)

    /**
     * Removes a specific listener registered under a given identifier.
     * @param identifier The identifier of the listener to remove.
     * @see [RoomListener]
     */
    fun removeListener(identifier: String): RoomListener?

    /**
     * Removes all the registered [RoomListener] objects associated with this room.
     * @see RoomListener
     */
    fun removeAllListeners()

    /**
     * Selects the audio device for this room; the handler is notified when the selection succeeds
     * or fails.
     */
    fun selectAudioDevice(audioDevice: AudioDevice, handler: CompletionHandler?)
}
