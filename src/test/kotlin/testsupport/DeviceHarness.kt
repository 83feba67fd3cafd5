/*
 * Builds one device's view against local servers: a CA, a broker with a certificate from it, and a
 * backend signing device certificates with the same CA. On top of these sit the certificate and
 * MQTT repositories, wired to SQLite databases and the device keystore. Settings are written as
 * system properties in init before anything is built. close clears them, removes the stored
 * certificate and shuts the servers and databases, and since the properties are global to the JVM,
 * the harness should always be closed.
 */
package testsupport

import android.database.sqlite.SQLiteOpenHelper
import app.auth.token.CertificateRepositoryImpl
import app.auth.token.MqttRepositoryImpl
import app.database.DatabaseHelper
import app.database.DatabaseManager
import app.database.NativeDatabaseHelper
import app.localdata.ConfigLocalDataSource
import app.localdata.RiderLocalDataSource
import app.security.CryptoManager
import app.security.IdentityRepository
import app.security.KeyStoreManager
import auth.AwsMqttDataSource
import auth.RiderApi
import backend.BackendServer
import backend.DeviceCertificateSigner
import backend.LocalCa
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.auth.STSAssumeRoleSessionCredentialsProvider
import com.amazonaws.regions.Regions
import devicekeystore.AndroidKeyStoreProvider
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import securestore.DeviceSecurePrefs
import timesync.TrueTimeClock

/**
 * One device against this machine: the backend stand-in signing with a local CA, mosquitto with a
 * certificate from that CA, the settings pointed at both, and the repositories built as DI builds them.
 */
class DeviceHarness : AutoCloseable {
    val ca = LocalCa()
    val broker = LocalBroker(ca)
    /**
     * The signer holds the SPKI pins of the broker's certificate and of the CA's.
     */
    val signer = DeviceCertificateSigner(ca, LocalCa.spkiPin(broker.certificate), LocalCa.spkiPin(ca.certificate))
    val backend = BackendServer(clientId = "lastmile-app").also { it.certificateSigner = signer }
    val riderLocal: RiderLocalDataSource
    val certificates: CertificateRepositoryImpl
    val mqtt: MqttRepositoryImpl
    /**
     * Kept for close; the first is the DatabaseHelper and the second the NativeDatabaseHelper,
     * which the casts below depend on.
     */
    private val databases: List<SQLiteOpenHelper>

    init {
        AndroidKeyStoreProvider.install()
        // Properties are set first, so everything built below sees the local addresses.
        settings.forEach { (key, value) -> System.setProperty(key, value) }
        val app = RuntimeEnvironment.getApplication()
        // Rider R1 signs in once, and its access token is reused for every request.
        val token = backend.signIn("R1")["access_token"]
        // Every request gets the bearer header, so API calls act as R1.
        val client = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer $token").build()) }
            .build()
        val api = network.RetrofitFactory.create(client, "https://api.example").create(RiderApi::class.java)
        databases = listOf(
            DatabaseHelper(app, "th_co_solbevia_lastmile.db", null, 1),
            NativeDatabaseHelper(app, "th_co_solbevia_lastmile_native.db", null, 1)
        )
        val manager = DatabaseManager(databases[0] as DatabaseHelper, databases[1] as NativeDatabaseHelper)
        // Rider data reads the config table through the manager and also uses the device's secure
        // preferences and CryptoManager.
        riderLocal = RiderLocalDataSource(ConfigLocalDataSource(manager), DeviceSecurePrefs(app).dataStore, CryptoManager)
        certificates = CertificateRepositoryImpl(api, KeyStoreManager, riderLocal)
        val cognito = CognitoCachingCredentialsProvider(app, "pool", Regions.AP_SOUTHEAST_1)
        val source = AwsMqttDataSource(
            cognito, STSAssumeRoleSessionCredentialsProvider(cognito, "role", "session"), "iot.example", "pool",
            Regions.AP_SOUTHEAST_1, "role", TrueTimeClock(app), KeyStoreManager, IdentityRepository(), riderLocal
        )
        mqtt = MqttRepositoryImpl(source, "test")
    }

    /**
     * A getter over the same fields, so the keys set in init are the ones cleared in close.
     */
    private val settings
        get() = mapOf(
            "lastmile.api.url" to backend.url,
            "lastmile.iot.endpoint" to "127.0.0.1",
            "lastmile.iot.port" to broker.port.toString(),
            "lastmile.iot.ca" to broker.caFile.path
        )

    override fun close() {
        // The certificate is cleared first, while the databases under riderLocal are still open.
        runBlocking { certificates.clearCertificate() }
        // Clearing the properties keeps them from reaching later tests in the same JVM.
        settings.keys.forEach { System.clearProperty(it) }
        backend.close()
        broker.close()
        databases.forEach { it.close() }
    }
}
