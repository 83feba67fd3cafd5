package com.sendbird.calls

import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson maps JSON keys through the SerializedName annotations, so renaming a property keeps the
 * mapping, but changing an annotation key breaks parsing of existing data.
 */
class DirectCallLog(
    /**
     * The identifier of the call.
     */
    @SerializedName("call_id") val callId: String? = null,

    /**
     * The timestamp of when the call started.
     */
    @SerializedName("started_at") val startedAt: Long = 0,

    /**
     * The timestamp of when the call ended.
     */
    @SerializedName("ended_at") val endedAt: Long = 0,

    /**
     * The duration of the call.
     */
    @SerializedName("duration") val duration: Long = 0,

    /**
     * The role of the local user.
     */
    @SerializedName("user_role") val myRole: DirectCallUserRole? = null,

    /**
     * The user ID of the user who ended the call.
     */
    @SerializedName("ended_by") val endedUserId: String? = null,

    /**
     * The list of participants of the call.
     */
    @SerializedName("participants") val users: List<DirectCallUser> = listOf(),

    /**
     * The result of the ended call.
     */
    @SerializedName("end_result_ex") val endResult: DirectCallEndResult = DirectCallEndResult.NONE,

    /**
     * Whether the call is a video call.
     */
    @SerializedName("is_video_call") val isVideoCall: Boolean = false,

    @SerializedName("custom_items") val customItems: Map<String, String>? = null,

    val isFromServer: Boolean = true
) : Serializable {

    /**
     * The relay protocol that was used for the call.
     */
    @SerializedName("call_relay")
    internal var relayProtocol: String ?= null

    /**
     * An object of the callee of the call.
     */
    fun getCallee(): DirectCallUser? {
        // Returns the first participant with the CALLEE role, or null when the list is empty or
        // holds none.
        return users.firstOrNull { it.role == DirectCallUserRole.CALLEE }
    }

    /**
     * An object of the caller of the call.
     */
    fun getCaller(): DirectCallUser? {
        // Returns the first CALLER only; any later callers are ignored.
        return users.firstOrNull { it.role == DirectCallUserRole.CALLER }
    }

    /**
     * Returns the participant of the call who has ended the call
     */
    fun getEndedBy(): DirectCallUser? {
        // Compares each userId with endedUserId and returns null when no participant matches.
        return users.find { it.userId == endedUserId }
    }
}
