package com.sendbird.calls

/**
 * Class representing parameters for dialing a call.
 *
 */
class DialParams(internal val calleeId: String) {
    /**
     * Unlike in AcceptParams, the options are never null; they default to a new CallOptions with
     * video, audio and the front camera enabled.
     */
    internal var callOptions = CallOptions()
    /**
     * Null means no custom items are sent.
     */
    internal var customItems: Map<String, String>? = null
    internal var holdActiveCall: Boolean = false
    /**
     * An audio call unless setVideoCall(true) is called.
     */
    internal var isVideoCall: Boolean = false
    internal var sendBirdChatOptions = SendBirdChatOptions()

    /**
     * Sets the call options for the call with [DialParams].
     *
     * @param callOptions Dialing call options that override default options
     * @return [DialParams]
     *
     * @see [CallOptions]
     */
    fun setCallOptions(callOptions: CallOptions): DialParams {
        // Replaces the whole options object. It is kept by reference, so later changes to it still
        // apply.
        return this.apply {
            this.callOptions = callOptions
        }
    }

    /**
     * Sets the custom items for the call with [DialParams]. Default value is null.
     *
     * @param customItems Custom data as string key-value pairs
     * @return [DialParams]
     */
    fun setCustomItems(customItems: Map<String, String>?): DialParams {
        return this.apply {
            this.customItems = customItems
        }
    }

    /**
     * Sets hold active call option for the call with [DialParams].
     *
     * @param holdActiveCall Whether to hold active call
     * @return [DialParams]
     *
     * @see [DialParams]
     */
    fun setHoldActiveCall(holdActiveCall: Boolean): DialParams {
        return this.apply {
            this.holdActiveCall = holdActiveCall
        }
    }

    /**
     * Sets send bird chat options for the call with [DialParams].
     *
     * @param sendBirdChatOptions send bird chat options that override default options
     * @return [DialParams]
     *
     * @see [SendBirdChatOptions]
     */
    fun setSendBirdChatOptions(sendBirdChatOptions: SendBirdChatOptions): DialParams {
        return this.apply {
            this.sendBirdChatOptions = sendBirdChatOptions
        }
    }

    /**
     * Sets the call type(Audio/Video) for call with [DialParams].
     *
     * @param isVideoCall Whether to video call
     * @return [DialParams]
     */
    fun setVideoCall(isVideoCall: Boolean): DialParams {
        return this.apply {
            this.isVideoCall = isVideoCall
        }
    }
}
