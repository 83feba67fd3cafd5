/*
 * Stand-in for the device's AndroidKeyStore: a JCA provider named "AndroidKeyStore" backed by
 * software keys held in memory for the life of the process. KeyStore "AndroidKeyStore",
 * KeyPairGenerator "RSA" and KeyGenerator "AES" take android.security.keystore.KeyGenParameterSpec;
 * a new key pair gets a self-signed certificate from the spec's subject, serial number and validity,
 * as a device gives. Tests and the start example call install().
 */
package devicekeystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

class AndroidKeyStoreProvider : Provider(NAME, "1.0", "Software stand-in for the AndroidKeyStore") {

    init {
        service("KeyStore", NAME) { Store() }
        service("KeyPairGenerator", "RSA") { RsaKeyPairGenerator() }
        service("KeyGenerator", "AES") { AesKeyGenerator() }
    }

    private fun service(type: String, algorithm: String, create: () -> Any) {
        putService(object : Service(this, type, algorithm, "${javaClass.name}.$type.$algorithm", null, null) {
            override fun newInstance(constructorParameter: Any?): Any = create()
        })
    }

    private class Entry(val key: Key?, val chain: Array<Certificate>?, val created: Date = Date())

    private class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.key
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = entries[alias]?.chain?.clone()
        override fun engineGetCertificate(alias: String): Certificate? = entries[alias]?.chain?.firstOrNull()
        override fun engineGetCreationDate(alias: String): Date? = entries[alias]?.created
        /**
         * The password is ignored, where the AndroidKeyStore refuses a non-empty one with a
         * KeyStoreException.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) {
            entries[alias] = Entry(key, chain?.clone())
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) =
            throw UnsupportedOperationException("Importing an encoded key is not supported")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) {
            entries[alias] = Entry(null, arrayOf(cert))
        }
        override fun engineDeleteEntry(alias: String) {
            entries.remove(alias)
        }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())
        override fun engineContainsAlias(alias: String) = entries.containsKey(alias)
        override fun engineSize() = entries.size
        override fun engineIsKeyEntry(alias: String) = entries[alias]?.key != null
        override fun engineIsCertificateEntry(alias: String) = entries[alias]?.let { it.key == null } ?: false
        override fun engineGetCertificateAlias(cert: Certificate): String? =
            entries.entries.firstOrNull { it.value.chain?.firstOrNull() == cert }?.key
        override fun engineStore(stream: OutputStream?, password: CharArray?) =
            throw UnsupportedOperationException("The AndroidKeyStore is not written to a stream")
        /**
         * Any stream or password is accepted; the AndroidKeyStore throws IllegalArgumentException
         * unless both are null.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}

        // Entries need no password, as on a device.
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? {
            val entry = entries[alias] ?: return null
            return when (val key = entry.key) {
                is PrivateKey -> KeyStore.PrivateKeyEntry(key, entry.chain)
                is SecretKey -> KeyStore.SecretKeyEntry(key)
                else -> KeyStore.TrustedCertificateEntry(entry.chain!![0])
            }
        }
    }

    private class RsaKeyPairGenerator : KeyPairGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random: SecureRandom? = null

        /**
         * Throws InvalidAlgorithmParameterException, where the AndroidKeyStore throws
         * IllegalArgumentException for a bare key size.
         */
        override fun initialize(keysize: Int, random: SecureRandom?) =
            throw InvalidAlgorithmParameterException("A KeyGenParameterSpec is required")

        override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // Only KeyGenParameterSpec is taken; the AndroidKeyStore also accepts the older
            // KeyPairGeneratorSpec.
            spec = params as? KeyGenParameterSpec
                ?: throw InvalidAlgorithmParameterException("A KeyGenParameterSpec is required")
            this.random = random
        }

        override fun generateKeyPair(): KeyPair {
            val spec = spec ?: throw IllegalStateException("Not initialized")
            val generator = KeyPairGenerator.getInstance("RSA", SOFTWARE_RSA)
            generator.initialize(if (spec.keySize > 0) spec.keySize else 2048, random ?: SecureRandom())
            // A software key pair: unlike a device key, the private key gives its encoded bytes,
            // and the spec's purposes, digests, paddings and user-authentication settings are
            // never enforced.
            val keyPair = generator.generateKeyPair()
            val subject = X500Name.getInstance(spec.certificateSubject.encoded)
            val holder = JcaX509v3CertificateBuilder(
                subject, spec.certificateSerialNumber, spec.certificateNotBefore, spec.certificateNotAfter,
                subject, keyPair.public
            ).build(JcaContentSignerBuilder("SHA256withRSA").build(keyPair.private))
            val certificate: X509Certificate = JcaX509CertificateConverter().getCertificate(holder)
            entries[spec.keystoreAlias] = Entry(keyPair.private, arrayOf(certificate))
            return keyPair
        }
    }

    private class AesKeyGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random: SecureRandom = SecureRandom()

        override fun engineInit(random: SecureRandom?) =
            throw UnsupportedOperationException("A KeyGenParameterSpec is required")

        override fun engineInit(keysize: Int, random: SecureRandom?) =
            throw UnsupportedOperationException("A KeyGenParameterSpec is required")

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec
                ?: throw InvalidAlgorithmParameterException("A KeyGenParameterSpec is required")
            if (random != null) this.random = random
        }

        override fun engineGenerateKey(): SecretKey {
            val spec = spec ?: throw IllegalStateException("Not initialized")
            val bytes = ByteArray((if (spec.keySize > 0) spec.keySize else 128) / 8)
            random.nextBytes(bytes)
            // A plain SecretKeySpec: getEncoded gives the key bytes, where a device key gives
            // null, and the spec's purposes and block modes put no limit on its use.
            val key = SecretKeySpec(bytes, "AES")
            entries[spec.keystoreAlias] = Entry(key, null)
            return key
        }
    }

    companion object {
        const val NAME = "AndroidKeyStore"
        private const val SOFTWARE_RSA = "SunRsaSign"
        private val entries = ConcurrentHashMap<String, Entry>()

        /** Adds the provider once; one left by another class loader (another test sandbox) is replaced. */
        @JvmStatic
        fun install() {
            val present = Security.getProvider(NAME)
            if (present?.javaClass == AndroidKeyStoreProvider::class.java) return
            if (present != null) Security.removeProvider(NAME)
            Security.addProvider(AndroidKeyStoreProvider())
        }
    }
}
