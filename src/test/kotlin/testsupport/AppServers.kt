/*
 * Starts the servers the app reaches on this machine and points the app at them through system
 * properties. These are an SNTP server, a local CA, an MQTT broker whose certificate comes from
 * that CA, and the backend server, configured with mobile settings, one rider and a certificate
 * signer. The property initializers run in order before init, so every host, port and URL is known
 * when init writes the properties. Once the app is up, storeSession writes tokens into its config
 * table and network simulates losing and regaining the default network.
 */
package testsupport

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import app.di.AppComponent
import auth.AwsMqttDataSource
import backend.BackendServer
import backend.DeviceCertificateSigner
import backend.LocalCa
import devicekeystore.AndroidKeyStoreProvider
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import ntpserver.SntpServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What the app reaches on this machine, started before the application: the SNTP server, the
 * backend stand-in signing with a local CA, mosquitto with a certificate of that CA, and the
 * settings pointing the app at them; the device keystore installed.
 */
class AppServers : AutoCloseable {
    val sntp = SntpServer()
    val ca = LocalCa()
    val broker = LocalBroker(ca)
    val backend = BackendServer(clientId = "YOUR_COGNITO_CLIENT_ID").also {
        // The signer gets the SPKI pins of the broker's certificate and of the CA certificate.
        it.certificateSigner = DeviceCertificateSigner(ca, LocalCa.spkiPin(broker.certificate), LocalCa.spkiPin(ca.certificate))
        // Configs become rows numbered by position: config_id 0 is speedLimitKmh with value 60,
        // and config_id 5 is maxCertificateProvisioningDelaySec with value 0.
        it.configs["mobile"] = mapOf(
            "config" to listOf(
                "speedLimitKmh" to "60", "harshAccelerationThreshold" to "3", "harshBrakingThreshold" to "-3",
                "harshDetectionDeltaTimeSec" to "3", "gpsSpeedSmoothingFactorPercent" to "0", "maxCertificateProvisioningDelaySec" to "0"
            ).mapIndexed { i, (name, value) -> mapOf("config_id" to i, "config_name" to name, "config_value" to value, "config_color" to "") },
            "riderStatus" to listOf(mapOf("rider_status_id" to 2, "rider_status_name" to "Online", "is_show" to "Y", "rider_status_color" to ""))
        )
        // Rider 42's profile, with statusId 2, matching the one riderStatus entry.
        it.riders["42"] = mapOf(
            "riderId" to 42, "firstName" to "Somchai", "surName" to "Jaidee", "companyCode" to "C1",
            "statusId" to 2, "stage" to "ACTIVE", "employeeCode" to "E042"
        )
    }

    init {
        // Installed before anything can ask for the device keystore.
        AndroidKeyStoreProvider.install()
        mapOf(
            "lastmile.ntp.hosts" to sntp.host,
            "lastmile.api.url" to backend.url,
            "lastmile.auth.url" to backend.url,
            "lastmile.iot.endpoint" to "127.0.0.1",
            "lastmile.iot.port" to broker.port.toString(),
            "lastmile.iot.ca" to broker.caFile.path
        ).forEach { (key, value) -> System.setProperty(key, value) }
    }

    /** Leaves [session] in the app's config table as the Flutter login does, expiring [expiresInMs] from now. */
    fun storeSession(component: AppComponent, session: Map<String, Any>, expiresInMs: Long = 3_600_000) = runBlocking {
        // The expiry is written as Bangkok local time to the microsecond, six fractional digits.
        val expiry = Instant.ofEpochMilli(System.currentTimeMillis() + expiresInMs).atZone(ZoneId.of("Asia/Bangkok"))
        // Values go through toString, so a key missing from session is written as the text null.
        component.configLocalDataSource.get().saveConfigurations(listOf(
            "accessToken" to session["access_token"].toString(),
            "refreshToken" to session["refresh_token"].toString(),
            "tokenExpiryDate" to expiry.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS")),
            "idToken" to session["id_token"].toString(),
            "expiresIn" to session["expires_in"].toString()
        ))
    }

    /**
     * The network and its info taken down by the last network call with on false, kept for
     * restoring; null when nothing is down.
     */
    private var lostNetwork: Pair<Network, NetworkInfo?>? = null

    /**
     * The device's default network lost or back, as flight mode does: Robolectric's active network and
     * the registered network callbacks; on loss the app's live MQTT link also dies, dropped by the broker
     * for a client taking over its id.
     */
    fun network(component: AppComponent, on: Boolean) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        if (on) {
            // Turning the network on when nothing was lost does nothing.
            val (network, info) = lostNetwork ?: return
            lostNetwork = null
            // Restores the active network and tells every registered callback that it is available
            // again.
            shadowOf(connectivity).setActiveNetworkInfo(info)
            shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
            return
        }
        // With no active network there is nothing to lose, and the MQTT link is left alone.
        val network = connectivity.activeNetwork ?: return
        lostNetwork = network to connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        dropLink(component)
    }

    /** The broker drops the app's live MQTT link, for a client taking over its id. */
    fun dropLink(component: AppComponent) {
        // Reads, by reflection, the identity id that the app's MQTT data source holds in a private
        // field.
        val clientId = AwsMqttDataSource::class.java.getDeclaredField("currentIdentityId")
            .apply { isAccessible = true }.get(component.awsMqttDataSource.get())
        // Connecting with the app's client id makes the broker close the app's connection, as MQTT
        // does for a duplicate client id; the new client then disconnects.
        broker.client("lastmile-client-$clientId").disconnect()
    }

    override fun close() {
        backend.close()
        broker.close()
        sntp.close()
    }
}
