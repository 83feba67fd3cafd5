// Stand-in for the calls SDK's handler and listener types, com.sendbird.calls.handler (a hosted
// calling service, not rebuilt): the callbacks the app and the SDK files implement or call.
package com.sendbird.calls.handler

import android.graphics.Bitmap
import com.sendbird.calls.AudioDevice
import com.sendbird.calls.DirectCall
import com.sendbird.calls.Room
import com.sendbird.calls.RoomInvitation
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.User

fun interface CompletionHandler {
    fun onResult(e: SendBirdException?)
}

fun interface AuthenticateHandler {
    fun onResult(user: User?, e: SendBirdException?)
}

fun interface DialHandler {
    fun onResult(call: DirectCall?, e: SendBirdException?)
}

/** Told of a call's progress. */
abstract class DirectCallListener {
    abstract fun onConnected(call: DirectCall)
    abstract fun onEnded(call: DirectCall)
    open fun onAudioDeviceChanged(call: DirectCall, currentAudioDevice: AudioDevice?, availableAudioDevices: Set<AudioDevice?>) {}
}

/** Told of incoming calls and room invitations. */
abstract class SendBirdCallListener {
    abstract fun onRinging(call: DirectCall)
    open fun onInvitationReceived(invitation: RoomInvitation) {}
}

fun interface CustomItemsHandler {
    fun onResult(customItems: Map<String, String>?, affectedKeys: List<String>?, e: SendBirdException?)
}

fun interface CaptureVideoViewHandler {
    fun onCaptured(captured: Bitmap?, e: SendBirdException?)
}

fun interface RecordingStartedHandler {
    fun onRecordingStarted(recordingId: String?, e: SendBirdException?)
}

/** Told of a call's recordings. */
interface RecordingListener

fun interface RoomHandler {
    fun onResult(room: Room?, e: SendBirdException?)
}

/** Told how an invitation to a room was sent. */
interface RoomInvitationHandler

fun interface RoomListQueryResultHandler {
    fun onResult(rooms: List<Room?>, e: SendBirdException?)
}
