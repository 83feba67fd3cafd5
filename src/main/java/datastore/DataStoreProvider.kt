package datastore

import E0.PreferenceDataStoreSingletonDelegate
import android.content.Context
import kotlin.reflect.KProperty
import securestore.dataStore

/**
 * The one "device_secure_prefs" DataStore of the process: securestore's Context.dataStore and DI
 * (ComponentProvider case 33) go through this one delegate, so there is never a second store on that file.
 */
object DataStoreProvider {
    @JvmField
    val dataStoreDelegate = PreferenceDataStoreSingletonDelegate("device_secure_prefs")

    @JvmField
    val delegatedProperties: Array<KProperty<*>> = arrayOf(Context::dataStore)
}
