package com.sendbird.calls

/**
 * Class representing metrics information of a call connection.
 */
data class ConnectionMetrics(
    /**
     * Returns the current Mean Opinion Score (MOS) of the network quality.
     *
     */
    val mos: Double?,
    /**
     * Returns the ratio of transmitted and received packets that were lost during the call.
     *
     */
    val packetLostRate: Double?,
    /**
     * Returns the average Round-Trip Time (RTT). RTT is the time it takes for a packet to travel to the server and back to the user.
     *
     */
    val rtt: Double?,
    /**
     * Returns the current jitter of the connection.
     *
     */
    val jitter: Double?
) {
    /**
     * Indicates network quality of the device, derived from [mos]. See [ConnectionQualityState] for more information.
     *
     */
    val connectionQualityState: ConnectionQualityState
        get() {
            // Ranges share their end points and the first match wins, so a mos of 2.0 is POOR and
            // 3.6 is AVERAGE. Values below 0, above 4.5, or NaN give UNAVAILABLE.
            return when {
                mos == null -> ConnectionQualityState.UNAVAILABLE
                mos in 0.0..2.0 -> ConnectionQualityState.POOR
                mos in 2.0..3.0 -> ConnectionQualityState.FAIR
                mos in 3.0..3.6 -> ConnectionQualityState.AVERAGE
                mos in 3.6..4.2 -> ConnectionQualityState.GOOD
                mos in 4.2..4.5 -> ConnectionQualityState.EXCELLENT
                else -> ConnectionQualityState.UNAVAILABLE
            }
        }

    /**
     * Adds the derived quality state, which the generated data class toString would leave out.
     */
    override fun toString(): String {
        return "ConnectionMetrics(connectionQuality=$connectionQualityState, mos=$mos, packetLostRate=$packetLostRate, rtt=$rtt, jitter=$jitter)"
    }
}
