/*
 * Stand-in for the AWS SDK's one-time setup under its build-obfuscated package X6: once per process
 * it sets the level of the MQTT client library's logging (Paho logs through java.util.logging).
 */
package X6

import java.util.logging.Level
import java.util.logging.Logger

object AwsInitializer {
    private val mqttLogger: Logger = Logger.getLogger("org.eclipse.paho.client.mqttv3")
    @Volatile
    private var initialized = false

    @Synchronized
    fun initialize() {
        if (initialized) return
        mqttLogger.level = Level.WARNING
        initialized = true
    }
}
