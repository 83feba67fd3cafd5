/*
 * Runs the repository's SPKI pin check against the MQTT client's endpoint on port 8883 with the
 * given KeyStore.
 */
package app.auth.token

import java.security.KeyStore

class ConnectIotContinuation(
    private val repository: MqttRepositoryImpl,
    private val keyStore: KeyStore
) {
    suspend fun connect(): Any? {
        return repository.verifySpkiPin(repository.mqttClient.endpoint, 8883, keyStore)
    }
}
