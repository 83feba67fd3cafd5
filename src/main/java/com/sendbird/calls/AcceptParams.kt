package com.sendbird.calls

/**
 * Class representing parameters for accepting a call.
 */
class AcceptParams {
    /**
     * Options stay null unless set, and holdActiveCall defaults to false.
     */
    internal var callOptions: CallOptions? = null
    internal var holdActiveCall: Boolean = false

    /**
     * Sets the call options for the call with [AcceptParams].
     *
     * @param callOptions Called call options that override default options
     * @return [AcceptParams]
     *
     * @see [CallOptions]
     */
    fun setCallOptions(callOptions: CallOptions): AcceptParams {
        // Returns this same instance so the setters can be chained.
        return this.apply {
            this.callOptions = callOptions
        }
    }

    /**
     * Sets hold active call option for the call with [AcceptParams].
     *
     * @param holdActiveCall Whether to hold active call
     * @return [AcceptParams]
     */
    fun setHoldActiveCall(holdActiveCall: Boolean): AcceptParams {
        return this.apply {
            this.holdActiveCall = holdActiveCall
        }
    }
}
