/*
 * Builds a TLS socket factory: key managers present the client identity from the key store, and a
 * custom trust manager accepts a server by a date check plus a pin match.
 */
package app.security

import java.security.KeyStore
import java.security.MessageDigest
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Base64
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * Builds the mTLS socket factory for the broker: the client key and certificate come from the key
 * store, and the server is trusted only when a certificate in its chain has the primary or backup
 * SPKI pin (Base64 of the SHA-256 of its SubjectPublicKeyInfo).
 */
class IdentityRepository {

    fun create(keyStore: KeyStore?, primarySpkiPin: String?, backupSpkiPin: String?): SSLSocketFactory {
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, null) }.keyManagers
        // Null pins drop out; with both null the set is empty and every server is refused.
        val pins = setOfNotNull(primarySpkiPin, backupSpkiPin)
        val trustManager = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) =
                throw CertificateException("Client certificates are not accepted here")

            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                // Throws for a first certificate that is expired or not yet valid; other
                // certificates' dates are not checked.
                chain.first().checkValidity()
                // Example: with pins {A, B}, a chain of leaf then intermediate passes when the
                // intermediate hashes to B.
                if (chain.none { spkiPin(it) in pins }) {
                    throw CertificateException("No certificate in the server chain matches the SPKI pins")
                }
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
        }
        return SSLContext.getInstance("TLSv1.2").apply { init(keyManagers, arrayOf(trustManager), null) }.socketFactory
    }

    /**
     * Standard Base64 with padding, so stored pins must use that form to match.
     */
    private fun spkiPin(certificate: X509Certificate): String =
        Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(certificate.publicKey.encoded))
}
