package datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import securestore.dataStore

/**
 * The one "device_secure_prefs" DataStore of the process, reached by DI through the same delegate
 * as securestore's Context.dataStore, so there is never a second store on that file.
 */
object DataStoreProvider {
    @JvmField
    val dataStoreDelegate: ReadOnlyProperty<Context, DataStore<Preferences>> =
        ReadOnlyProperty { context, _ -> context.dataStore }

    @JvmField
    val delegatedProperties: Array<KProperty<*>> = arrayOf(Context::dataStore)
}
