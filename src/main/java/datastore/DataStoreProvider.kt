/*
 * Holds the single preferences DataStore delegate and the property list it serves.
 */
package datastore

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore
import kotlin.reflect.KProperty
import securestore.dataStore

/**
 * The one "device_secure_prefs" DataStore of the process: securestore's Context.dataStore and DI
 * (ComponentProvider case 33) go through this one delegate, so there is never a second store on that file.
 */
object DataStoreProvider {
    /**
     * A second active DataStore on the same file throws IllegalStateException, so this delegate
     * must stay the only one.
     */
    @JvmField
    val dataStoreDelegate = preferencesDataStore("device_secure_prefs")

    @JvmField
    val delegatedProperties: Array<KProperty<*>> = arrayOf(Context::dataStore)
}
