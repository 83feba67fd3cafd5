/*
 * Part of the backend stand-in: the device-certificate route (POST account/riders/device-certificate).
 * It reads the request body the app sends ({csr, riderId, fcmToken}), checks the CSR's signature,
 * issues a client certificate for the CSR's subject and key from the local CA, and answers
 * {statusCode, statusMessage, result: {jwe}}: a JWE (RSA-OAEP-256, A256GCM) to the CSR's public key
 * holding {certificatePem, primarySpkiPin, backupSpkiPin}, the pins being the broker's.
 */
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.RSAEncrypter
import java.io.StringReader
import java.security.interfaces.RSAPublicKey
import org.bouncycastle.openssl.PEMParser
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder
import org.bouncycastle.pkcs.PKCS10CertificationRequest

class DeviceCertificateSigner(
    private val ca: LocalCa,
    @Volatile var primarySpkiPin: String,
    @Volatile var backupSpkiPin: String
) {
    /** The response body for a request body; a CSR that is missing or badly signed gets statusCode "4000". */
    fun sign(requestBody: String): JsonObject {
        val request = JsonParser.parseString(requestBody).asJsonObject
        val csr = request.get("csr")?.asString?.let { PEMParser(StringReader(it)).use { p -> p.readObject() } } as? PKCS10CertificationRequest
        if (csr == null || !csr.isSignatureValid(JcaContentVerifierProviderBuilder().build(csr.subjectPublicKeyInfo))) {
            return answer("4000", "Invalid CSR", null)
        }
        val publicKey = JcaPEMKeyConverter().getPublicKey(csr.subjectPublicKeyInfo) as RSAPublicKey
        val certificate = ca.issueClient(csr.subject, publicKey)
        val payload = JsonObject().apply {
            addProperty("certificatePem", LocalCa.pem(certificate))
            addProperty("primarySpkiPin", primarySpkiPin)
            addProperty("backupSpkiPin", backupSpkiPin)
        }
        val jwe = JWEObject(JWEHeader(JWEAlgorithm.RSA_OAEP_256, EncryptionMethod.A256GCM), Payload(payload.toString()))
        jwe.encrypt(RSAEncrypter(publicKey))
        return answer("0000", "Success", JsonObject().apply { addProperty("jwe", jwe.serialize()) })
    }

    private fun answer(code: String, message: String, result: JsonObject?) = JsonObject().apply {
        addProperty("statusCode", code)
        addProperty("statusMessage", message)
        if (result != null) add("result", result)
    }
}
