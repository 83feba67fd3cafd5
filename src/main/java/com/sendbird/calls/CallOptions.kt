package com.sendbird.calls

/**
 * Class representing call options.
 *
 * @see [DialParams.setCallOptions]
 * @see [AcceptParams.setCallOptions]
 */
class CallOptions {
    internal var localVideoView: SendBirdVideoView? = null
    internal var remoteVideoView: SendBirdVideoView? = null
    /**
     * Frame rate, height and width start at zero, and none of the setters below change them.
     */
    internal var videoFps: Int = 0
    internal var videoHeight: Int = 0
    internal var videoWidth: Int = 0

    /**
     * A fresh CallOptions starts with video and audio unmuted and the front camera selected.
     */
    internal var videoEnabled = true
    internal var audioEnabled = true
    internal var frontCamera = true

    /**
     * Sets the call options for the call with [CallOptions].
     *
     * @param videoEnabled If false, your video is muted when the video call starts
     * @return [CallOptions]
     */
    fun setVideoEnabled(videoEnabled: Boolean): CallOptions {
        // Each setter changes and returns this same instance, so every params object sharing it
        // sees later changes.
        return this.apply {
            this.videoEnabled = videoEnabled
        }
    }

    /**
     * Sets the call options for the call with [CallOptions].
     *
     * @param audioEnabled If false, your audio is muted when the audio call starts
     * @return [CallOptions]
     */
    fun setAudioEnabled(audioEnabled: Boolean): CallOptions {
        return this.apply {
            this.audioEnabled = audioEnabled
        }
    }

    /**
     * Sets the call options for the call with [CallOptions].
     *
     * @param asDefault If true, front camera is used as default on video calls
     * @return [CallOptions]
     */
    fun setFrontCameraAsDefault(asDefault: Boolean): CallOptions {
        return this.apply {
            this.frontCamera = asDefault
        }
    }

    /**
     * Sets the call options for the call with [CallOptions].
     *
     * @param videoView Video view for your video participant
     * @return [CallOptions]
     */
    fun setLocalVideoView(videoView: SendBirdVideoView): CallOptions {
        return this.apply {
            this.localVideoView = videoView
        }
    }

    /**
     * Sets the call options for the call with [CallOptions].
     *
     * @param videoView Video view for your video participant
     * @return [CallOptions]
     */
    fun setRemoteVideoView(videoView: SendBirdVideoView): CallOptions {
        return this.apply {
            this.remoteVideoView = videoView
        }
    }
}
