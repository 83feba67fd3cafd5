/*
 * Obtains a client certificate for a rider and records which rider owns it. provisionCertificate
 * waits a random jitter and builds a CSR through KeyStoreManager. It sends the CSR with the stored
 * FCM token to registerDeviceCertificate, decrypts the returned JWE, then saves the owner rider id
 * and both SPKI pins in RiderLocalDataSource. hasValidCertificateForRider reads that owner id
 * back, and clearCertificate removes the KeyStore entry together with the stored values. Each
 * provisioning failure becomes a Result.failure reported through logProvisionError rather than
 * being thrown.
 */
package app.auth.token

import android.util.Log
import app.localdata.RiderLocalDataSource
import app.security.KeyStoreManager
import auth.RiderApi
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.delay
import th.co.solbevia.lastmile.data.model.request.DeviceCertificateRequest

class CertificateRepositoryImpl(
    private val apiService: RiderApi,
    keyStoreManager: KeyStoreManager,
    private val storage: RiderLocalDataSource,
) {

    // region Certificate Management
    @JvmName("provisionCertificate")
    suspend fun provisionCertificate(
        riderId: String,
        attempt: Int
    ): Result<Unit> {
        // The jitter, CSR generation and decryption all run inside this try, so a thrown exception
        // ends up as Result.failure from the catch below instead of reaching the caller.
        try {
            // 1. Jitter Baseline Randomization
            // หน่วงเวลา 0 ถึง attempt วินาที ก่อนจะเรียก API
            val jitterDelaySeconds = (0..attempt).random()
            Log.i(TAG, "Delaying certificate provisioning for $jitterDelaySeconds seconds...")
            if (jitterDelaySeconds > 0) {
                delay((jitterDelaySeconds * 1000).toLong())
            }

            Log.i(TAG, "Starting certificate provisioning...")
            
            // 2. Generate CSR
            val csrBase64 = KeyStoreManager.generateCsr(riderId)
            // 3. Prepare Request
            val fcmToken = storage.getFcmToken() ?: ""
            val request = DeviceCertificateRequest(
                csr = csrBase64,
                riderId = riderId,
                fcmToken = fcmToken
            )

       
            // 4. Execute API Call
            val response = apiService.registerDeviceCertificate(request)
            
            // A 2xx status is not enough. The body must exist, carry statusCode "0000", hold a
            // non-null result and have a non-empty jwe, checked in that order, and the first check
            // that fails returns its own failure.
            if (response.isSuccessful) {
                val responseBody = response.body()
                
                if (responseBody == null) {
                    val ex = IllegalStateException("Empty response body from device certificate endpoint")
                    logProvisionError(riderId, ex)
                    return Result.failure<Unit>(ex)
                }
                
                if (responseBody.statusCode != "0000") {
                    Log.e(TAG, "provisionCertificate() Business error: code=${responseBody.statusCode}, message=${responseBody.statusMessage}")
                    val ex = IllegalStateException("Error response from device certificate endpoint: ${responseBody.statusCode}")
                    logProvisionError(riderId, ex)
                    return Result.failure<Unit>(ex)
                }
                
                val payload = responseBody.result
                if (payload == null) {
                    Log.e(TAG, "provisionCertificate() result is null in API response")
                    val ex = IllegalStateException("provisionCertificate() result is null in API response")
                    logProvisionError(riderId, ex)
                    return Result.failure<Unit>(ex)
                }
                
                val jweString = payload.jwe
                if (jweString.isEmpty()) {
                    val ex = IllegalStateException("JWE string is empty in result response")
                    logProvisionError(riderId, ex)
                    return Result.failure<Unit>(ex)
                }
                
                // Extract the certificate pair from the JWE
                val certPair = KeyStoreManager.decryptCertificate(jweString)
                
                Log.i(TAG, "Successfully provisioned and saved client certificate into KeyStore")
                // The owner id is saved only after decryption succeeds, and
                // hasValidCertificateForRider compares against it, so a certificate with no saved
                // owner never counts as valid.
                storage.saveCertOwnerRiderId(riderId)
                
                // บันทึก SPKI Pins (Primary และ Backup Pin) ของ Cert ปัจจุบัน ลง Local Storage
                storage.saveSpkiPins(certPair.primarySpkiPin, certPair.backupSpkiPin)
                
                Log.i(TAG, "Saved cert owner riderId=$riderId and dynamic SPKI Pins into local storage")
                return Result.success(Unit)
                
            } else {
                // พ่น Error ลง Crashlytics โดยไม่ Crash App
                val errorBody = response.errorBody()?.let { body ->
                    val source = body.source()
                    source.use {
                        val charset = body.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
                        it.readString(charset)
                    }
                } ?: ""
                
                Log.e(TAG, "Failed to get device certificate. Code: ${response.code()}, body: $errorBody")
                
                val apiEx = IllegalStateException("API Error ${response.code()}: $errorBody")
                logProvisionError(riderId, apiEx)
                return Result.failure<Unit>(apiEx)
            }
        } catch (e: Exception) {
            // Crashlytics log for general error
            Log.e(TAG, "Error during certificate provisioning", e)
            logProvisionError(riderId, e)
            return Result.failure<Unit>(e)
        }
    }

    /**
     * Returns true only when the KeyStore holds an X509 certificate under the alias,
     * checkValidity() does not throw for the current time, and the stored owner id equals riderId.
     * An expired or not-yet-valid certificate, a non-X509 entry, a KeyStore error or a null stored
     * owner all give false.
     */
    suspend fun hasValidCertificateForRider(riderId: String): Boolean {
        // 1. ตรวจเช็คใน Android KeyStore ว่ามีใบเซิร์ตหรือหมดอายุ หรือยัง
        var hasValidCert = false
        try {
            val keyStore = KeyStoreManager.loadKeyStore()
            val alias = "AWS_IOT_CLIENT_KEY_ALIAS"
            if (keyStore.containsAlias(alias)) {
                val cert = keyStore.getCertificate(alias) as? java.security.cert.X509Certificate
                if (cert != null) {
                    // เช็กระยะเวลาว่ายังไม่หมดอายุ
                    cert.checkValidity()
                    hasValidCert = true
                }
            }
        } catch (e: Exception) {
            Log.w("KeyStoreManager", "Certificate invalid or expired in AndroidKeyStore: ${e.message}", e)
        }

        if (!hasValidCert) {
            Log.i(TAG, "hasValidCertificateForRider() => cert not found or expired in KeyStore")
            return false
        }

        // 2. ตรวจกับ Local Storage ด้วยว่าเจ้าของใบเซิร์ตนี้คือ Rider Id เดียวกันกับที่ Login ล็อกอินอยู่หรือไม่
        val storedOwnerId = storage.getCertOwnerRiderId()
        val isMatch = storedOwnerId == riderId
        
        Log.i(TAG, "hasValidCertificateForRider() => riderId=$riderId, certOwnerRiderId=$storedOwnerId, isOwner=$isMatch")
        return isMatch
    }

    /**
     * A KeyStore error here is only logged, so the stored owner id and SPKI pins are still cleared
     * even when the entry could not be deleted.
     */
    suspend fun clearCertificate() {
        // 1. ลบใบเซิร์ตออกจาก OS Android KeyStore จริงๆ
        try {
            val keyStore = KeyStoreManager.loadKeyStore()
            val alias = "AWS_IOT_CLIENT_KEY_ALIAS"
            if (keyStore.containsAlias(alias)) {
                keyStore.deleteEntry(alias)
            }
            Log.i("KeyStoreManager", "Cleared certificate and key entries from OS AndroidKeyStore")
        } catch (e: Exception) {
            Log.e("KeyStoreManager", "Error clearing OS AndroidKeyStore entries", e)
        }

        // 2. ล้าง Metadata ใน Local Storage (ทั้ง cert owner id และ SPKI Pin)
        storage.clearCertOwnerRiderId()
        storage.clearSpkiPins()
        Log.i(TAG, "Cleared certificate, cert owner riderId, and SPKI pins from storage")
    }

    /**
     * Reports to Crashlytics with the rider id and the exception message as custom keys, using an
     * empty string when the message is null. Any exception from Crashlytics is logged and
     * swallowed, so reporting cannot change the Result the caller returns.
     */
    private fun logProvisionError(riderId: String, throwable: Exception) {
        Log.e("CertificateRepositoryImpl", "ProvisionError", throwable)
        try {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log("Failed to provision certificate for riderId=$riderId")
            crashlytics.setCustomKey("rider_id", riderId)
            crashlytics.setCustomKey("provision_error", throwable.message ?: "")
            crashlytics.recordException(throwable)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to log provision error to FirebaseCrashlytics", e)
        }
    }
    // endregion

    companion object {
        private const val TAG = "CertificateRepositoryImpl"
    }
}
