package securestore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import datastore.DataStoreProvider

/**
 * The top-level delegate keeps a single DataStore instance per process for this file name.
 */
internal val Context.dataStore by DataStoreProvider.dataStoreDelegate

/** The device's secure key/value store over that one DataStore. */
class DeviceSecurePrefs(context: Context) {
    val dataStore: DataStore<Preferences> = context.dataStore
}
