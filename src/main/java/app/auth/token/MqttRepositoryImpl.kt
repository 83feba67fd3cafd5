package app.auth.token

import android.util.Log
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos
import com.google.gson.Gson
import app.mqtt.state.ConnectionState
import auth.AwsMqttDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import th.co.solbevia.lastmile.data.model.response.MqttMessageResponse
import java.security.KeyStore
import javax.net.ssl.SSLSocket
import kotlin.Result

class MqttRepositoryImpl(
    val mqttClient: AwsMqttDataSource,
    val envName: String,
) {

    val gson = Gson()

    /** Set by ConnectCallback: whether the client is connected now. */
    @Volatile
    var connected = false

    fun isConnected(): Boolean = connected

    /**
     * Connects (after the pinning check) when collected; emits each connection state, and
     * disconnects when the collector stops.
     */
    fun connect(): Flow<ConnectionState> = callbackFlow { ConnectCoroutine(this@MqttRepositoryImpl)(this) }

    /** Subscribes to the topic when collected; emits each message and unsubscribes when the collector stops. */
    fun subscribe(topicName: String, riderId: String): Flow<MqttMessageResponse> =
        callbackFlow { SubscribeCoroutine(this@MqttRepositoryImpl, topicName, riderId)(this) }

    /**
     * Pre-connect certificate pinning check.
     * Opens a TLS connection to the specified host with a socket factory built from
     * the key store and the SPKI pins, and reports whether the handshake succeeds.
     */
    suspend fun verifySpkiPin(
        host: String,
        port: Int,
        keyStore: KeyStore?
    ): Boolean {
        // Any exception yields false rather than propagating, including a pin mismatch, a timeout
        // or a non-SSL socket.
        return try {
            val (expectedPublicKey, expectedSystemName) = mqttClient.pinningDataSource.getSpkiPins()

            val factory = mqttClient.sslSocketFactoryBuilder.create(
                keyStore, expectedPublicKey, expectedSystemName
            )

            // use closes the socket even when the handshake throws. Only whether the handshake
            // completes matters.
            factory.createSocket(host, port).use { socket ->
                val sslSocket = socket as SSLSocket
                // Reads are capped at 5000 ms, so a silent host fails the check instead of hanging
                // it.
                sslSocket.soTimeout = 5000
                sslSocket.startHandshake()
            }
            Log.i(TAG, "Pre-flight Dynamic SPKI Certificate Pinning Verification PASSED 🟢")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Pre-flight Dynamic SPKI Certificate Pinning Verification FAILED ❌", e)
            false
        }
    }

    /**
     * Placeholders are replaced literally, e.g. "a/{env}/r/{riderId}" with env "dev" and id "42"
     * gives "a/dev/r/42". A name without placeholders is returned unchanged.
     */
    fun buildTopic(topicName: String, riderId: String): String {
        return topicName
            .replace("{riderId}", riderId)
            .replace("{env}", envName)
    }

    /**
     * Disconnecting is done by resetting the manager.
     */
    fun disconnect() {
        mqttClient.resetMqttManager()
        connected = false
    }

    fun publishTelemetry(message: String, riderId: String): Result<Unit> {
        return try {
            val topic = buildTopic("apps/lastmile/{env}/riders/{riderId}/telemetry", riderId)
            
            // QoS 0 means no acknowledgement, so a lost telemetry message is not resent.
            mqttClient.getMqttManager().publishString(
                message,
                topic,
                AWSIotMqttQos.QOS0
            )
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    fun unsubscribeTopic(topicName: String, riderId: String): Result<Unit> {
        return try {
            val topicId = buildTopic(topicName, riderId)
            mqttClient.getMqttManager().unsubscribeTopic(topicId)
            Log.i(TAG, "unsubscribe() is call...")
            Result.success(Unit)
        } catch (ex: Exception) {
            Log.e(TAG, "Error occurred while unsubscribing", ex)
            Result.failure(ex)
        }
    }

    companion object {
        private const val TAG = "MqttRepositoryImpl"
    }
}
