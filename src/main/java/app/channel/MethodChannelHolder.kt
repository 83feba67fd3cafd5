/*
 * A process-wide slot for one Flutter method channel.
 */
package app.channel

import io.flutter.plugin.common.MethodChannel

/** The lastMile/deviceInfo channel, set by MainActivity; native code asks Flutter for tokens over it. */
object MethodChannelHolder {
    /**
     * Seen at once by readers on any thread.
     */
    @Volatile
    var channel: MethodChannel? = null
}
