// Stand-in for small public types of the calls SDK (a hosted calling service, not rebuilt):
// AudioDevice, SendBirdVideoView, SendBirdChatOptions, ConnectionQualityState, and the room types
// RoomState, EnterParams, RoomListener, Range. No video is rendered and no rooms are hosted.
package com.sendbird.calls

enum class AudioDevice { EARPIECE, SPEAKERPHONE, WIRED_HEADSET, BLUETOOTH }

/** Where a participant's video would be drawn. */
class SendBirdVideoView

/** Options for linking a call to a chat channel. */
class SendBirdChatOptions

enum class ConnectionQualityState { UNAVAILABLE, POOR, FAIR, AVERAGE, GOOD, EXCELLENT }

enum class RoomState { OPEN, DELETED }

/** Parameters for entering a room. */
class EnterParams

/** Told of a room's events. */
interface RoomListener

/** A range of values, each bound open when null. */
class Range(val lowerBound: Long?, val upperBound: Long?)
