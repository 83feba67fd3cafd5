/*
 * Six states of the MQTT session; ConnectCallback produces the first five.
 */
package app.mqtt.state

/** State of the MQTT session, as shown to Flutter on lastMile/location/mqttConnectionState. */
enum class ConnectionState {
    CONNECTED,
    CONNECTING,
    RECONNECTING,
    CONNECTION_LOST,
    DISCONNECTED,
    CERTIFICATE_ERROR
}
