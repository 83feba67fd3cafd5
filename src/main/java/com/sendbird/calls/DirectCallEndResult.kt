package com.sendbird.calls

import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

import java.util.Locale

/**
 * Result of the call.
 */
enum class DirectCallEndResult {
    /** The call is not ended. */
    @SerializedName("none")
    NONE,
    /** The callee of the call does not responded when the user call the dial to the callee. */
    @SerializedName("no_answer")
    NO_ANSWER,
    /** The caller canceled the call before the callee of the call responded when the user call the dial to the callee. */
    @SerializedName("canceled")
    CANCELED,
    /** The callee declined the call. */
    @SerializedName("declined")
    DECLINED,
    /** The call connection completed. */
    @SerializedName("completed")
    COMPLETED,
    /** All participants of the call left from the call because of timeout. */
    @SerializedName("timed_out")
    TIMED_OUT,
    /** The call connection was lost. */
    @SerializedName("connection_lost")
    CONNECTION_LOST,
    /** Cause is unknown. The call is terminated. */
    @SerializedName("unknown")
    UNKNOWN,
    /** The call is not connected. */
    @SerializedName("not_connected")
    NOT_CONNECTED,
    /** The call fails to dial */
    DIAL_FAILED,
    /** The call fails to accept */
    ACCEPT_FAILED,
    /** The call has been accepted on other device and ended on the current device */
    OTHER_DEVICE_ACCEPTED;

    override fun toString(): String {
        return super.toString().lowercase(Locale.getDefault())
    }
}
