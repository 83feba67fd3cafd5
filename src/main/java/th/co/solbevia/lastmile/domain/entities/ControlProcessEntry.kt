/*
 * Snapshot of MQTT connection, certificate-error and continue flags with timestamps, all
 * defaulting to false or 0.
 */
package th.co.solbevia.lastmile.domain.entities

data class ControlProcessEntry(
    val initMqttConnected: Boolean = false,
    val isContinueProcess: Boolean = false,
    val timeStamp: Long = 0,
    val mqttConnectedAt: Long = 0,
    val isCertError: Boolean = false,
    val lastTime: Long = 0
)
