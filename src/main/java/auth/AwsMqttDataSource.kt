package auth

import android.util.Log
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.auth.STSAssumeRoleSessionCredentialsProvider
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager
import com.amazonaws.regions.Regions
import app.security.IdentityRepository
import app.security.KeyStoreManager
import timesync.ClientIdGenerator
import timesync.TrueTimeClock
import app.localdata.RiderLocalDataSource
import X6.AwsInitializer
import datasource.PinningDataSource
import java.util.UUID

class AwsMqttDataSource(
    cognitoProvider: CognitoCachingCredentialsProvider,
    stsProvider: STSAssumeRoleSessionCredentialsProvider,
    endpoint: String,
    identityPoolId: String,
    regions: Regions,
    stsRoleArn: String,
    trueTimeClock: TrueTimeClock,
    keyStoreManager: KeyStoreManager,
    private val identityStore: IdentityRepository,
    private val credentialsStore: RiderLocalDataSource
) {
    /**
     * The broker host: the setting lastmile.iot.endpoint when set (a run or a test points it at this
     * machine), else the endpoint given; the port is lastmile.iot.port, AWS IoT's 8883 by default.
     */
    val endpoint: String = System.getProperty("lastmile.iot.endpoint") ?: endpoint
    val port: Int = Integer.getInteger("lastmile.iot.port", 8883)

    /** The stored SPKI pins of the broker, checked before each connect. */
    val pinningDataSource: PinningDataSource get() = credentialsStore

    /** Builds the mTLS socket factory that pins the broker's SPKI. */
    val sslSocketFactoryBuilder: IdentityRepository get() = identityStore

    /**
     * Volatile so the unlocked reads in getMqttManager see what resetMqttManager writes under its
     * lock.
     */
    @Volatile
    private var mqttManager: AWSIotMqttManager? = null
    @Volatile
    private var currentIdentityId: String? = null

    init {
        AwsInitializer.initialize()
    }

    fun getMqttManager(): AWSIotMqttManager {
        var manager = mqttManager
        if (manager == null) {
            // Falls back to a random id when no client id can be generated
            val clientId = try {
                ClientIdGenerator.generate()
            } catch (e: Exception) {
                UUID.randomUUID()
            }.toString()

            // The manager is replaced whenever its id differs from the new one, so
            // currentIdentityId always matches the manager's client id.
            if (mqttManager == null || currentIdentityId != clientId) {
                // For example, id abc gives the MQTT client id lastmile-client-abc.
                mqttManager = AWSIotMqttManager("lastmile-client-$clientId", endpoint)
                currentIdentityId = clientId
                Log.i(TAG, "Created new AWSIotMqttManager for mTLS with ClientID: $clientId")
            }
            manager = mqttManager!!
        }
        return manager
    }

    /**
     * After a reset, the next getMqttManager call builds a new manager with a newly generated id.
     */
    fun resetMqttManager() {
        synchronized(this) {
            val manager = mqttManager
            if (manager != null) {
                // Disconnect errors are logged and swallowed so both fields are still cleared.
                try {
                    manager.disconnect()
                    Log.i(TAG, "resetMqttManager() Disconnected old AWSIotMqttManager instance")
                } catch (e: Exception) {
                    Log.e(TAG, "resetMqttManager() Error disconnecting old AWSIotMqttManager", e)
                }
            }
            mqttManager = null
            currentIdentityId = null
            Log.i(TAG, "resetMqttManager() Reset mqttManager and currentIdentityId to null")
        }
    }

    companion object {
        private const val TAG = "AwsMqttDataSource"
    }
}
