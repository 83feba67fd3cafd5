package testsupport

import backend.LocalCa
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.bouncycastle.asn1.x500.X500Name
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * Debian's mosquitto on 127.0.0.1 and a free port, from a generated config: TLS with a certificate
 * from [ca] and client certificates from the same CA required (the certificate's CN is the user).
 */
class LocalBroker(private val ca: LocalCa) : AutoCloseable {
    /**
     * Every file the broker reads or writes lives here: the certificates, the key, the config and
     * the log.
     */
    private val dir: File = Files.createTempDirectory("mosquitto").toFile()
    /**
     * Binds an ephemeral socket only to learn a free port number, then closes it so mosquitto can
     * bind that port.
     */
    val port: Int = ServerSocket(0).use { it.localPort }
    val certificate: X509Certificate
    val caFile = File(dir, "ca.pem")
    private val process: Process

    init {
        val keyPair = LocalCa.newKeyPair()
        certificate = ca.issueServer("127.0.0.1", keyPair.public)
        // The broker verifies client certificates against this CA file, which is also what lets
        // [client]'s certificates in.
        caFile.writeText(LocalCa.pem(ca.certificate))
        File(dir, "broker.pem").writeText(LocalCa.pem(certificate))
        File(dir, "broker.key").writeText(LocalCa.pem(keyPair.private))
        val config = File(dir, "mosquitto.conf")
        // The user line names the account already running the test, so mosquitto keeps running as
        // it even if started as root. The identity-as-username option makes each client's
        // certificate CN its username.
        config.writeText(
            """
            |user ${System.getProperty("user.name")}
            |persistence false
            |log_dest stdout
            |listener $port 127.0.0.1
            |cafile ${caFile.path}
            |certfile ${dir.path}/broker.pem
            |keyfile ${dir.path}/broker.key
            |require_certificate true
            |use_identity_as_username true
            |""".trimMargin()
        )
        // stdout and stderr both go to the log file, so a failed start can report everything
        // mosquitto printed.
        process = ProcessBuilder("/usr/sbin/mosquitto", "-c", config.path)
            .redirectErrorStream(true).redirectOutput(File(dir, "mosquitto.log")).start()
        // Polls every 50 ms for up to 10 s; if the process exits or the deadline passes first, it
        // throws with the log's contents.
        val deadline = System.currentTimeMillis() + 10_000
        while (!listening()) {
            check(process.isAlive && System.currentTimeMillis() < deadline) {
                "mosquitto did not start: " + File(dir, "mosquitto.log").readText()
            }
            Thread.sleep(50)
        }
    }

    /** A second client (Paho), connected with its own certificate from the CA. */
    fun client(name: String): MqttClient {
        val keyPair = LocalCa.newKeyPair()
        val chain = arrayOf(ca.issueClient(X500Name("CN=$name"), keyPair.public))
        // An empty in-memory PKCS12 store, created by loading null, holding the client key under
        // [name] with an empty password; the key manager is opened with that same empty password.
        val keys = KeyStore.getInstance("PKCS12").apply { load(null); setKeyEntry(name, keyPair.private, CharArray(0), chain) }
        // Trusts only the local CA, so the connection succeeds only against a broker certificate
        // that this CA issued.
        val trust = KeyStore.getInstance("PKCS12").apply { load(null); setCertificateEntry("ca", ca.certificate) }
        val context = SSLContext.getInstance("TLSv1.2").apply {
            init(
                KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, CharArray(0)) }.keyManagers,
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trust) }.trustManagers,
                null
            )
        }
        // The client id is [name], which is also the certificate CN and therefore the broker-side
        // username. A clean session with in-memory persistence leaves no state behind between
        // tests.
        return MqttClient("ssl://127.0.0.1:$port", name, MemoryPersistence()).apply {
            connect(MqttConnectOptions().apply { socketFactory = context.socketFactory; isCleanSession = true })
        }
    }

    /**
     * True once a TCP connect succeeds; any exception, such as a refused connection, means the
     * broker is not listening yet.
     */
    private fun listening() = try {
        Socket("127.0.0.1", port).close()
        true
    } catch (e: Exception) {
        false
    }

    override fun close() {
        process.destroy()
        // Waits for the process to exit before deleting the directory, so nothing is removed while
        // mosquitto still has its files open.
        process.waitFor()
        dir.deleteRecursively()
    }
}
