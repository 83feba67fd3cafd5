/*
 * Encrypts and decrypts strings with one AES-256-GCM key kept in the Android keystore, turning
 * them into Base64 text and back. Both encrypt and decrypt fetch the key through
 * getOrCreateSecretKey, which creates it on first use, so no setup call is needed first. The
 * stored form is the cipher's IV followed by the ciphertext with its tag, and decrypt expects that
 * IV to be 12 bytes and the tag 128 bits. Any failure is logged and reported to Crashlytics, and
 * it comes back as null rather than as an exception.
 */
package app.security

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.security.KeyStore

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

object CryptoManager {
    /**
     * Changing this alias makes earlier ciphertext unreadable, because a new key would be
     * generated under the new name.
     */
    private const val KEY_ALIAS = "DATASTORE_AES_GCM_KEY_ALIAS"

    fun getOrCreateSecretKey(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        // The Android keystore has no stream or password, so load(null) only makes it ready to
        // query.
        keyStore.load(null)

        if (keyStore.containsAlias(KEY_ALIAS)) {
            // The cast assumes the alias holds a secret key; any other entry type throws
            // ClassCastException to the caller.
            val entry = keyStore.getEntry(KEY_ALIAS, null) as KeyStore.SecretKeyEntry
            return entry.secretKey
        }

        val keyGenerator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            "AndroidKeyStore"
        )

        // The key is tied to GCM with no padding, which matches the AES/GCM/NoPadding
        // transformation used by encrypt and decrypt.
        val keySpec = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()

        keyGenerator.init(keySpec)
        return keyGenerator.generateKey()
    }

    fun encrypt(data: String?): String? {
        // Both null and empty input give null, so an empty string does not round-trip.
        if (data.isNullOrEmpty()) return null
        return try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // No IV is passed, so the cipher generates a fresh one on each call; it has to be read
            // back and stored with the result.
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey())
            val iv = cipher.iv
            val encryptedBytes = cipher.doFinal(data.toByteArray())

            // Output layout: IV followed by the ciphertext
            val combined = ByteArray(iv.size + encryptedBytes.size)
            System.arraycopy(iv, 0, combined, 0, iv.size)
            System.arraycopy(encryptedBytes, 0, combined, iv.size, encryptedBytes.size)

            Base64.encodeToString(combined, Base64.NO_WRAP)
        } catch (e: Exception) {
            Log.e("CryptoManager", "Failed to encrypt data with AES-GCM", e)
            // Reporting is wrapped separately so that a Crashlytics failure cannot escape the
            // outer catch.
            try {
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.log("CryptoManager encrypt failed for alias $KEY_ALIAS")
                crashlytics.setCustomKey("operation", "encrypt")
                crashlytics.setCustomKey("master_key_alias", KEY_ALIAS)
                crashlytics.recordException(e)
            } catch (fe: Exception) {
                Log.e("CryptoManager", "Failed to log to FirebaseCrashlytics", fe)
            }
            null
        }
    }

    fun decrypt(encodedData: String?): String? {
        if (encodedData.isNullOrEmpty()) return null
        return try {
            val combined = Base64.decode(encodedData, Base64.NO_WRAP)
            // A blob of 12 bytes or fewer has nothing after the IV and is rejected. For example,
            // 40 bytes split into a 12-byte IV and 28 bytes of ciphertext plus tag.
            if (combined.size <= 12) return null
            // The first 12 bytes hold the GCM IV
            val iv = ByteArray(12)
            val encryptedSize = combined.size - 12
            val encryptedBytes = ByteArray(encryptedSize)
            System.arraycopy(combined, 0, iv, 0, 12)
            System.arraycopy(combined, 12, encryptedBytes, 0, encryptedSize)

            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // The 128-bit tag length must match the encrypting cipher's. doFinal checks the tag
            // and throws on altered data or the wrong key, which lands in the catch.
            val spec = GCMParameterSpec(128, iv)
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateSecretKey(), spec)
            
            val decryptedBytes = cipher.doFinal(encryptedBytes)
            String(decryptedBytes)
        } catch (e: Exception) {
            Log.e("CryptoManager", "Failed to decrypt data with AES-GCM", e)
            try {
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.log("CryptoManager decrypt failed for alias $KEY_ALIAS")
                crashlytics.setCustomKey("operation", "decrypt")
                crashlytics.setCustomKey("master_key_alias", KEY_ALIAS)
                crashlytics.recordException(e)
            } catch (fe: Exception) {
                Log.e("CryptoManager", "Failed to log to FirebaseCrashlytics", fe)
            }
            null
        }
    }
}
