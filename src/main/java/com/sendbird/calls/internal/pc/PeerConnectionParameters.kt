/*
 * Groups a peer connection's settings: video bitrate, codec and FEC, audio codec and start
 * bitrate, audio processing switches, and audio and video directions.
 */
package com.sendbird.calls.internal.pc

/**
 * Every field is a read-only val, so changing a setting needs a new instance.
 */
class PeerConnectionParameters(
    val videoCallEnabled: Boolean,
    val videoMaxBitrate: Int,
    val videoCodec: String,
    val videoCodecHwAcceleration: Boolean,
    val videoFlexfecEnabled: Boolean,
    val audioStartBitrate: Int,
    val audioCodec: String,
    val noAudioProcessing: Boolean,
    val useOpenSLES: Boolean,
    val disableBuiltInAEC: Boolean,
    val disableBuiltInAGC: Boolean,
    val disableBuiltInNS: Boolean,
    val disableWebRtcAGCAndHPF: Boolean,
    val audioDirection: Direction,
    val videoDirection: Direction
)
