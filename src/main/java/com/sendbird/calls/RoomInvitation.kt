/*
 * Wraps one room invitation and sends accept, cancel or decline commands for it through the
 * command sender. Each action builds a request from the room's ID and the other party's user ID,
 * sends it, and delivers the outcome to the handler through SendBirdCall.runOnThreadOption. A
 * reply of the matching response type passes its error, which may be null, to the handler. Any
 * other reply, including null, reports error code 1800208 instead.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.room.RoomAcceptedInvitationRequest
import com.sendbird.calls.internal.command.room.RoomAcceptedInvitationResponse
import com.sendbird.calls.internal.command.room.RoomCanceledInvitationRequest
import com.sendbird.calls.internal.command.room.RoomCanceledInvitationResponse
import com.sendbird.calls.internal.command.room.RoomDeclinedInvitationRequest
import com.sendbird.calls.internal.command.room.RoomDeclinedInvitationResponse
import com.sendbird.calls.internal.util.Logger

/**
 * Represents a room invitation.
 * Inviter sends a room invitation to invitee, and then the invitee accepts or declines the invitation.
 */
class RoomInvitation(
    val roomInvitationId: String,
    val inviter: User,
    val invitee: User,
    val room: Room,
    private val commandSender: CommandSender,
) {
    /**
     * Recomputed on each read as the class's simple name, a comma, and this object's toString,
     * then used as the log prefix.
     */
    private val tag: String
        get() = RoomInvitation::class.simpleName + ", " + this

    /** Accepts a request that the local user received to join into the room. */
    fun accept(handler: CompletionHandler?) {
        Logger.i("${tag}accept(inviter: $inviter, handler: $handler)")
        // Accepting names the inviter's user ID together with the room ID.
        val command = RoomAcceptedInvitationRequest(room.roomId, inviter.userId)
        // Both branches call the handler through runOnThreadOption; when the handler is null, the
        // result is dropped.
        commandSender.send(command) { result: Command?, e: SendBirdException? ->
            if (result is RoomAcceptedInvitationResponse) {
                SendBirdCall.runOnThreadOption { handler?.onResult(e) }
            } else {
                // Reached when the reply is null or of another type. The received e is not passed
                // on; code 1800208 is reported in its place.
                SendBirdCall.runOnThreadOption {
                    handler?.onResult(
                        SendBirdException.getSendBirdException(1800208)
                    )
                }
            }
        }
    }

    /** Cancels a request that the local user sent to join into the room. */
    fun cancel(handler: CompletionHandler?) {
        Logger.i("${tag}cancel(invitee: $invitee, handler: $handler)")
        // Cancelling names the invitee's user ID, whereas accept and decline name the inviter.
        val command = RoomCanceledInvitationRequest(room.roomId, invitee.userId)
        commandSender.send(command) { result: Command?, e: SendBirdException? ->
            if (result is RoomCanceledInvitationResponse) {
                SendBirdCall.runOnThreadOption { handler?.onResult(e) }
            } else {
                SendBirdCall.runOnThreadOption {
                    handler?.onResult(
                        SendBirdException.getSendBirdException(1800208)
                    )
                }
            }
        }
    }

    /** Declines a request that the local user received to join into the room. */
    fun decline(handler: CompletionHandler?) {
        Logger.i("${tag}decline(inviter: $inviter, handler: $handler)")
        // Differs from accept only in the request sent and the response type expected.
        val command = RoomDeclinedInvitationRequest(room.roomId, inviter.userId)
        commandSender.send(command) { result: Command?, e: SendBirdException? ->
            if (result is RoomDeclinedInvitationResponse) {
                SendBirdCall.runOnThreadOption { handler?.onResult(e) }
            } else {
                SendBirdCall.runOnThreadOption {
                    handler?.onResult(
                        SendBirdException.getSendBirdException(1800208)
                    )
                }
            }
        }
    }
}
