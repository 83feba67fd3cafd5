package securestore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The top-level delegate keeps a single DataStore instance per process for this file name.
 */
internal val Context.dataStore by preferencesDataStore(
    name = "device_secure_prefs",
)

/** The device's secure key/value store over that one DataStore. */
class DeviceSecurePrefs(context: Context) {
    val dataStore: DataStore<Preferences> = context.dataStore
}
