/*
 * Robolectric tests of certificate provisioning through a DeviceHarness. Provisioning must store a
 * CA-signed certificate for one rider under a fixed keystore alias, along with the broker and CA
 * pins. Clearing must remove all of that. An HTTP failure must come back as a failed Result.
 */
package app.auth.token

import android.app.Application
import app.security.KeyStoreManager
import backend.LocalCa
import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testsupport.DeviceHarness

/**
 * The plain Application keeps the app's own Application class from being created under
 * Robolectric.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CertificateRepositoryImplTest {
    /**
     * JUnit creates a new test instance for each method, so every test gets a new harness, which
     * is closed after the test.
     */
    private val h = DeviceHarness()

    @After
    fun tearDown() = h.close()

    @Test
    fun provisioningStoresTheSignedCertificateForThatRiderOnly() = runBlocking {
        assertTrue(h.certificates.provisionCertificate("R1", 0).isSuccess)

        // The CA-signed certificate replaced the key's self-signed one under the key's alias.
        val stored = KeyStoreManager.loadKeyStore().getCertificate(ALIAS) as X509Certificate
        // The issuer matching the harness CA's subject shows that the CA signed the certificate.
        assertEquals(h.ca.certificate.subjectX500Principal, stored.issuerX500Principal)
        assertEquals(X500Principal("CN=R1, O=ExampleOrg, OU=LastMile"), stored.subjectX500Principal)
        // The pins are stored as a pair, with the broker pin first and the CA pin second.
        assertEquals(LocalCa.spkiPin(h.broker.certificate) to LocalCa.spkiPin(h.ca.certificate), h.riderLocal.getSpkiPins())
        assertTrue(h.certificates.hasValidCertificateForRider("R1"))
        // Validity is per rider: the same certificate does not count for R2.
        assertFalse(h.certificates.hasValidCertificateForRider("R2"))
    }

    @Test
    fun clearCertificateRemovesKeyCertificateOwnerAndPins() = runBlocking {
        assertTrue(h.certificates.provisionCertificate("R1", 0).isSuccess)
        h.certificates.clearCertificate()

        assertFalse(KeyStoreManager.loadKeyStore().containsAlias(ALIAS))
        assertFalse(h.certificates.hasValidCertificateForRider("R1"))
        assertEquals(null to null, h.riderLocal.getSpkiPins())
    }

    @Test
    fun anHttpErrorFailsWithItsCodeAndBody() = runBlocking {
        // With no certificateSigner, the backend answers 404 with the JSON body asserted below.
        h.backend.certificateSigner = null
        val result = h.certificates.provisionCertificate("R1", 0)

        assertEquals("API Error 404: {\"message\":\"No certificate authority\"}", result.exceptionOrNull()?.message)
        // A failed provisioning leaves no usable certificate behind.
        assertFalse(h.certificates.hasValidCertificateForRider("R1"))
    }

    private companion object {
        const val ALIAS = "AWS_IOT_CLIENT_KEY_ALIAS"
    }
}
