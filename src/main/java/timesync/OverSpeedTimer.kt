/*
 * A mutable holder of one timestamp that callers set and reset.
 */
package timesync

/** When the current over-limit stretch began (elapsedRealtime), 0 while disarmed. */
class OverSpeedTimer {
    var startMillis: Long = 0L
}
