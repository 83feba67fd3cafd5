/*
 * Runs the body of the connect flow for MqttRepositoryImpl: it resets and configures the MQTT
 * manager, loads the client key store and checks the broker's certificate pins before any SDK
 * connection is made. If the check fails, it reports to Crashlytics, emits CERTIFICATE_ERROR and
 * closes the flow. If it passes, ConnectCallback pushes states into the same producer scope until
 * the collector stops, and then the repository disconnects.
 */
package app.auth.token

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.runBlocking
import app.security.KeyStoreManager
import callback.ConnectCallback
import app.mqtt.state.ConnectionState
import state.ConnectionStateUpdater

class ConnectCoroutine(
    private val repository: MqttRepositoryImpl
) {
    suspend operator fun invoke(scope: ProducerScope<ConnectionState>) {
        Log.i(TAG, "connect() Start AWS IoT Core mTLS (Port 8883)")
        
        with(repository) {
            // Resetting first means each collection of connect() starts from a new manager, so
            // settings from an earlier session don't carry over.
            mqttClient.resetMqttManager()
            val mqttManager = mqttClient.getMqttManager()
            mqttManager.keepAlive = 60 // 60 seconds keepalive
            // With auto-reconnect off, the manager does not reconnect on its own after a drop.
            mqttManager.isAutoReconnect = false

            // The key store may be null; the same value goes to the pin check and to connect().
            val keyStore = KeyStoreManager.loadKeyStore()
            val hasKs = keyStore != null
            Log.i(TAG, "connect() KeyStore available => $hasKs")

            val callback = ConnectCallback(repository, scope)

            Log.i(TAG, "Executing Pre-flight Certificate Pinning Verification (Port 8883)...")
            // Blocks until the pinning check against the broker has finished
            val isVerified = runBlocking(Dispatchers.IO) {
                verifySpkiPin(mqttClient.endpoint, mqttClient.port, keyStore)
            }
            if (!isVerified) {
                Log.e(TAG, "Pre-flight Certificate Pinning check FAILED! Aborting AWS SDK connection.")
                // Reporting is wrapped so that a Crashlytics failure cannot stop the error state
                // from being emitted and the flow from closing.
                try {
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.log("Pre-flight Certificate Pinning check FAILED for host ${mqttClient.endpoint}")
                    crashlytics.recordException(IllegalStateException("Pre-flight Certificate Pinning check FAILED"))
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to log to FirebaseCrashlytics", e)
                }
                ConnectionStateUpdater.update(scope, ConnectionState.CERTIFICATE_ERROR)
                // Closing the channel ends the flow for the collector, and callbackFlow then lets
                // the block return without reaching awaitClose.
                scope.close()
                return
            }
            Log.i(TAG, "Pre-flight Pinning PASSED 🟢 Connecting via AWS SDK AWSIotMqttManager (Port 8883)...")
            
            mqttManager.connect(keyStore, callback)
            // Suspends until the collector cancels or the channel is closed, then disconnect()
            // resets the manager and clears the connected flag.
            scope.awaitClose { repository.disconnect() }
        }
    }

    companion object {
        private const val TAG = "MqttRepositoryImpl"
    }
}
