/*
 * Manages an RSA client identity in the Android keystore. It creates a key pair and a PEM
 * certificate signing request, then takes a JWE encrypted to that key and stores the certificate
 * it carries beside the private key. The order matters: decryptCertificate needs the private key
 * that generateCsr left under the shared alias. Calling generateCsr again deletes that key and any
 * certificate stored with it. parseCertPair turns the decrypted payload into a CertPair, and
 * storeCertificate rewrites the alias entry with the certificate chain.
 */
package app.security

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log

import com.google.gson.JsonParser
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.crypto.RSADecrypter

import java.io.StringWriter
import java.security.KeyStore
import java.security.PrivateKey
import java.security.KeyPairGenerator
import java.security.cert.CertificateFactory

import javax.security.auth.x500.X500Principal
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder
import org.bouncycastle.util.io.pem.PemObject
import org.bouncycastle.util.io.pem.PemWriter

import th.co.solbevia.lastmile.domain.model.CertPair

object KeyStoreManager {
    private const val KEYSTORE_PROVIDER = "AndroidKeyStore"
    /**
     * This one alias is shared by key generation, JWE decryption and certificate storage.
     */
    private const val KEY_ALIAS = "AWS_IOT_CLIENT_KEY_ALIAS"

    /**
     * Each call returns a freshly loaded keystore handle, and load(null) is all the Android
     * keystore needs.
     */
    fun loadKeyStore(): KeyStore {
        val keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER)
        keyStore.load(null)
        return keyStore
    }

    /**
     * Generates an RSA 2048 KeyPair inside the OS AndroidKeyStore
     * and builds a PKCS#10 Certificate Signing Request (CSR) in PEM format.
     */
    fun generateCsr(riderId: String): String {
        return try {
            val keyStore = loadKeyStore()
            // Deleting first means each CSR is backed by a new key pair, and any certificate
            // stored earlier under the alias is discarded.
            if (keyStore.containsAlias(KEY_ALIAS)) {
                keyStore.deleteEntry(KEY_ALIAS)
            }

            val keyPairGenerator = KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_RSA,
                KEYSTORE_PROVIDER
            )
            val builder = KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_SIGN
            ).apply {
                setKeySize(2048)
                // These digests and paddings limit what the keystore lets the key do. SHA-256 with
                // PKCS#1 signing is the pair that the CSR signer below relies on.
                setDigests(KeyProperties.DIGEST_NONE, KeyProperties.DIGEST_SHA1, KeyProperties.DIGEST_SHA256)
                setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                setEncryptionPaddings(
                    KeyProperties.ENCRYPTION_PADDING_RSA_OAEP,
                    KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1
                )
            }
            keyPairGenerator.initialize(builder.build())
            val keyPair = keyPairGenerator.generateKeyPair()

            // riderId becomes the CN as given. Commas or equals signs in it are read as name
            // syntax, and a malformed result makes X500Principal throw IllegalArgumentException.
            val subjectName = X500Principal("CN=$riderId, O=ExampleOrg, OU=LastMile")
            // Request builder over the subject name and the public key info
            val subject = X500Name.getInstance(subjectName.encoded)
            val publicKeyInfo = SubjectPublicKeyInfo.getInstance(keyPair.public.encoded)
            val csrBuilder = PKCS10CertificationRequestBuilder(subject, publicKeyInfo)
            // The private key stays in the keystore; the content signer hands the SHA256withRSA
            // signing to it.
            val certificateSigningRequest = csrBuilder.build(JcaContentSignerBuilder("SHA256withRSA").build(keyPair.private))

            val csrPemWriter = StringWriter()
            val pemWriter = PemWriter(csrPemWriter)
            // use closes the PemWriter, which flushes the PEM text into the StringWriter before it
            // is read below.
            pemWriter.use { writer ->
                val encodedRequest = certificateSigningRequest.encoded
                val pemObject = PemObject("CERTIFICATE REQUEST", encodedRequest)
                writer.writeObject(pemObject)
            }
            val csrPem = csrPemWriter.toString()

            Log.i("KeyStoreManager", "Generated RSA KeyPair and PKCS#10 CSR for KEY_ALIAS ($KEY_ALIAS) successfully")
            csrPem
        } catch (e: Exception) {
            Log.e("KeyStoreManager", "Failed to generate KeyPair and CSR in AndroidKeyStore", e)
            // Errors are rethrown after logging, unlike in CryptoManager, so callers must handle
            // them.
            throw e
        }
    }

    /**
     * Decrypts a JWE formatted payload using nimbus-jose-jwt
     */
    fun decryptCertificate(jweString: String): CertPair {
        return try {
            val keyStore = loadKeyStore()
            // as? turns a missing alias or a non-private-key entry into null, which is then raised
            // as IllegalStateException. This is the case when generateCsr has not run.
            val privateKey = keyStore.getKey(KEY_ALIAS, null) as? PrivateKey
                ?: throw IllegalStateException("PrivateKey not found in AndroidKeyStore for alias $KEY_ALIAS")

            // Trimming removes surrounding whitespace or newlines that would stop the compact JWE
            // from parsing.
            val jweObject = JWEObject.parse(jweString.trim())
            Log.d("KeyStoreManager", "JWE Header: ${jweObject.header}")

            val decrypter = RSADecrypter(privateKey)
            synchronized(jweObject) {
                // decrypt unwraps the content key with the keystore RSA key, following the
                // header's algorithm, and fills in the payload. It throws if the JWE was not made
                // for this key.
                jweObject.decrypt(decrypter)
            }

            val decryptedPayload = jweObject.payload.toString().trim()
            Log.i("KeyStoreManager", "Successfully decrypted JWE payload using nimbus-jose-jwt")
            val extractedCerts = parseCertPair(decryptedPayload)

            // Only a payload that yields a certificate is stored; otherwise the CertPair is
            // returned and the keystore is left as it was.
            extractedCerts.deviceCertPem?.let {
                Log.i("KeyStoreManager", "Extracted deviceCertPem from JWE payload. Importing to KEY_ALIAS...")
                storeCertificate(it, privateKey)
            }
            extractedCerts
        } catch (e: Exception) {
            Log.e("KeyStoreManager", "Failed to decrypt JWE certificate with nimbus-jose-jwt", e)
            throw e
        }
    }

    fun parseCertPair(json: String): CertPair {
        // A payload that does not start with a brace is taken to be the certificate itself, for
        // example plain PEM text.
        if (!json.startsWith("{")) {
            return CertPair(json)
        }
        return try {
            val jsonObject = JsonParser.parseString(json).asJsonObject
            // Field names are tried in this order and the first one present wins, so
            // certificatePem beats certificate, certData, cert and data.
            val cert = when {
                jsonObject.has("certificatePem") -> jsonObject.get("certificatePem").asString
                jsonObject.has("certificate") -> jsonObject.get("certificate").asString
                jsonObject.has("certData") -> jsonObject.get("certData").asString
                jsonObject.has("cert") -> jsonObject.get("cert").asString
                jsonObject.has("data") -> jsonObject.get("data").asString
                else -> null
            }
            val primarySpkiPin = if (jsonObject.has("primarySpkiPin")) jsonObject.get("primarySpkiPin").asString else null
            val backupSpkiPin = if (jsonObject.has("backupSpkiPin")) jsonObject.get("backupSpkiPin").asString else null
            CertPair(cert, primarySpkiPin, backupSpkiPin)
        } catch (e: Exception) {
            // Malformed JSON or a non-string field yields an all-null CertPair instead of an
            // exception.
            Log.e("KeyStoreManager", "Failed to extract certificates from payload", e)
            CertPair(null, null, null)
        }
    }

    fun storeCertificate(certPem: String, privateKey: PrivateKey?) {
        val cf = CertificateFactory.getInstance("X.509")
        // This strips the BEGIN and END armour lines and all whitespace, leaving one Base64
        // string; a multi-line PEM body becomes a single line of Base64.
        val cleanPem = certPem.replace("-----[^\n]+-----".toRegex(), "").replace("\\s".toRegex(), "")
        val certBytes = Base64.decode(cleanPem, Base64.DEFAULT)
        val certificate = cf.generateCertificate(certBytes.inputStream())

        val keyStore = loadKeyStore()
        // Setting the alias again with the same private key and a one-element chain attaches the
        // certificate to the keystore key pair. The keystore takes no entry password, hence null.
        keyStore.setKeyEntry(KEY_ALIAS, privateKey, null, arrayOf(certificate))
        Log.i("KeyStoreManager", "Saved certificate securely under KEY_ALIAS ($KEY_ALIAS) in OS AndroidKeyStore")
    }
}
