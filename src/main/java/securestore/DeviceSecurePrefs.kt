package securestore

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * The top-level delegate keeps a single DataStore instance per process for this file name.
 */
private val Context.dataStore by preferencesDataStore(
    name = "device_secure_prefs",
)
