/*
 * Pairs a time in milliseconds with an elapsed-realtime reading in nanoseconds.
 */
package th.co.solbevia.lastmile.domain.entities

data class TimeSync(
    val trueTimeMillis: Long,
    val elapsedRealtimeNanos: Long
)
