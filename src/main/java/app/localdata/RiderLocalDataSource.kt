package app.localdata

import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.security.CryptoManager
import datasource.PinningDataSource
import kotlinx.coroutines.flow.firstOrNull

/**
 * RiderLocalDataSource() — จัดการข้อมูล Rider บน DataStore + FCM Token บน DB
 *
 * - saveCertOwnerRiderId() / getCertOwnerRiderId() / clearCertOwnerRiderId() => เก็บ Rider ID เจ้าของ certificate ใน DataStore
 * - getFcmToken() อ่าน FCM token จาก local DB
 * - saveSpkiPins() / getSpkiPins() / clearSpkiPins() => DataStore<Preferences> เข้ารหัส AES-256-GCM
 */
class RiderLocalDataSource (
    private val configDao : ConfigLocalDataSource,
    private val dataStore : DataStore<Preferences>,
    cryptoManager: CryptoManager
) : PinningDataSource {
    companion object {
        /** Rider ID เจ้าของ certificate — Key สำหรับการเก็บใน DataStore Preferences */
        private val certOwnerRiderIdKey = stringPreferencesKey("certOwnerRiderId")

        /** SPKI pin (primary, เข้ารหัส) — Key สำหรับการเก็บใน DataStore Preferences */
        private val primarySpkiPinKey = stringPreferencesKey("primarySpkiPin")

        /** SPKI pin (backup, เข้ารหัส) — Key สำหรับการเก็บใน DataStore Preferences */
        private val backupSpkiPinKey = stringPreferencesKey("backupSpkiPin")
    }

    /**
     * FCM Token ของอุปกรณ์ (Firebase Cloud Messaging)
     * อ่านจาก local DB (configurationKey = "FCMToken")
     * @return FCM token String หรือ null ถ้าไม่มีค่า
     */
    suspend fun getFcmToken() : String? {
        // The key must match the one the token is written under. A missing row gives null.
        val res = configDao.getLocalConfiguration("FCMToken")
        Log.i("RiderLocalDataSource", "RiderLocalDataSource().getFcmToken => ${res?.configurationValue}")
        return res?.configurationValue
    }

    /**
     * บันทึก Rider ID เจ้าของ certificate ลง DataStore
     */
    suspend fun saveCertOwnerRiderId(riderId: String) {
        // There is a single owner slot, and this overwrites any earlier Rider ID.
        dataStore.edit { preferences -> preferences[certOwnerRiderIdKey] = riderId }
        Log.i("RiderLocalDataSource", "RiderLocalDataSource().saveCertOwnerRiderId => riderId=$riderId")
    }

    /**
     * อ่าน Rider ID เจ้าของ certificate ปัจจุบันจาก DataStore Preferences
     * @return Rider ID String หรือ null ถ้ายังไม่เคย provision
     */
    suspend fun getCertOwnerRiderId(): String? {
        // Reads one snapshot rather than observing changes, so a later save does not update a
        // value already returned.
        val preferences = dataStore.data.firstOrNull() ?: return null
        val res = preferences[certOwnerRiderIdKey]
        Log.i("RiderLocalDataSource", "RiderLocalDataSource().getCertOwnerRiderId => $res")
        return res
    }

    /** ลบ Rider ID เจ้าของ certificate ออกจาก DataStore */
    suspend fun clearCertOwnerRiderId() {
        dataStore.edit { preferences -> preferences.remove(certOwnerRiderIdKey) }
        Log.i("RiderLocalDataSource", "RiderLocalDataSource().clearCertOwnerRiderId => done")
    }

    /**
     * เข้ารหัส SPKI pin hashes (AES-256-GCM) แล้วบันทึกลง DataStore<Preferences>
     */
    suspend fun saveSpkiPins(primarySpkiPin: String?, backupSpkiPin: String?) {
        val encryptedPrimary = CryptoManager.encrypt(primarySpkiPin)
        val encryptedBackup = CryptoManager.encrypt(backupSpkiPin)
        // Both pins are written in one edit transaction, so a reader never sees a new primary next
        // to an old backup. Encryption runs before the edit, so a throw there leaves the stored
        // pins as they were.
        dataStore.edit { preferences ->
            preferences[primarySpkiPinKey] = encryptedPrimary ?: ""
            preferences[backupSpkiPinKey] = encryptedBackup ?: ""
        }
        Log.i("RiderLocalDataSource", "RiderLocalDataSource().saveSpkiPins (AES-256-GCM encrypted DataStore) => done")
    }

    /**
     * อ่าน SPKI pin hashes ที่เข้ารหัสปัจจุบันจาก DataStore Preferences และถอดรหัส
     * ด้วย AES-256-GCM
     * @return [Pair] ของ (primarySpkiPin, backupSpkiPin) — แต่ละรายการเป็น `null` ถ้าไม่ได้ provision
     */
    override suspend fun getSpkiPins(): Pair<String?, String?> {
        // firstOrNull takes a single snapshot. If the data flow ends without emitting, both pins
        // come back null and nothing is decrypted.
        val preferences = dataStore.data.firstOrNull() ?: return Pair(null, null)
        val encryptedPrimary = preferences[primarySpkiPinKey]
        val encryptedBackup = preferences[backupSpkiPinKey]
        // Each pin is read and decrypted on its own, so one may be present while the other is
        // absent.
        val primaryPin = CryptoManager.decrypt(encryptedPrimary)
        val backupPin = CryptoManager.decrypt(encryptedBackup)
        return Pair(primaryPin, backupPin)
    }

    /** ลบ SPKI pin hashes ที่เข้ารหัสไว้จาก DataStore Preferences */
    suspend fun clearSpkiPins() {
        // Both keys are removed in one transaction. Removing a key that is not stored changes
        // nothing.
        dataStore.edit { preferences ->
            preferences.remove(primarySpkiPinKey)
            preferences.remove(backupSpkiPinKey)
        }
        Log.i("RiderLocalDataSource", "RiderLocalDataSource().clearSpkiPins => done")
    }
}
