/*
 * Part of the backend stand-in: a local certificate authority made on the spot (RSA 2048,
 * self-signed). It issues the device certificates the backend signs and the local broker's
 * certificate, so the broker, the device and a test's second client share one chain of trust.
 */
package backend

import java.io.StringWriter
import java.math.BigInteger
import java.net.InetAddress
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PublicKey
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.Date
import java.util.concurrent.TimeUnit
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.BasicConstraints
import org.bouncycastle.asn1.x509.ExtendedKeyUsage
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.asn1.x509.KeyPurposeId
import org.bouncycastle.asn1.x509.KeyUsage
import org.bouncycastle.cert.X509v3CertificateBuilder
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.openssl.jcajce.JcaPEMWriter
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

class LocalCa(name: String = "CN=LastMile Local CA") {
    val keyPair: KeyPair = newKeyPair()
    val certificate: X509Certificate

    init {
        val subject = X500Name(name)
        val builder = JcaX509v3CertificateBuilder(subject, serial(), hoursFromNow(-1), hoursFromNow(24 * 3650), subject, keyPair.public)
            .addExtension(Extension.basicConstraints, true, BasicConstraints(true))
            .addExtension(Extension.keyUsage, true, KeyUsage(KeyUsage.keyCertSign or KeyUsage.cRLSign))
        certificate = sign(builder)
    }

    /** A client certificate (TLS client auth) for the subject and key a CSR names. */
    fun issueClient(subject: X500Name, publicKey: PublicKey): X509Certificate = sign(
        leaf(subject, publicKey).addExtension(Extension.extendedKeyUsage, false, ExtendedKeyUsage(KeyPurposeId.id_kp_clientAuth))
    )

    /** A server certificate for a host name or IP address. */
    fun issueServer(host: String, publicKey: PublicKey): X509Certificate {
        val isIp = host.isNotEmpty() && (host[0].isDigit() || host.contains(':'))
        val san = if (isIp) GeneralName(GeneralName.iPAddress, InetAddress.getByName(host).hostAddress) else GeneralName(GeneralName.dNSName, host)
        return sign(
            leaf(X500Name("CN=$host"), publicKey)
                .addExtension(Extension.extendedKeyUsage, false, ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth))
                .addExtension(Extension.subjectAlternativeName, false, GeneralNames(san))
        )
    }

    private fun leaf(subject: X500Name, publicKey: PublicKey) =
        JcaX509v3CertificateBuilder(certificate, serial(), hoursFromNow(-1), hoursFromNow(24 * 365), subject, publicKey)
            .addExtension(Extension.basicConstraints, true, BasicConstraints(false))
            .addExtension(Extension.keyUsage, true, KeyUsage(KeyUsage.digitalSignature or KeyUsage.keyEncipherment))

    private fun sign(builder: X509v3CertificateBuilder): X509Certificate =
        JcaX509CertificateConverter().getCertificate(builder.build(JcaContentSignerBuilder("SHA256withRSA").build(keyPair.private)))

    companion object {
        fun newKeyPair(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

        /** PEM text of a certificate or key. */
        fun pem(obj: Any): String = StringWriter().also { out -> JcaPEMWriter(out).use { it.writeObject(obj) } }.toString()

        /** Base64 of the SHA-256 of a certificate's SubjectPublicKeyInfo, the pin form the app checks. */
        fun spkiPin(certificate: X509Certificate): String =
            Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(certificate.publicKey.encoded))

        private fun serial() = BigInteger(64, SecureRandom())

        private fun hoursFromNow(hours: Long) = Date(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(hours))
    }
}
