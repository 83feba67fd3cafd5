/*
 * androidx.datastore.preferences' PreferenceDataStoreSingletonDelegate (what preferencesDataStore(name)
 * returns), with its fields under the build-obfuscated names ComponentProvider's inlined getValue reads
 * and writes: c corruption handler, d migrations, f scope, g lock, i the one DataStore. Its own
 * getValue builds that DataStore through the real PreferenceDataStoreFactory, once per process.
 */
package E0

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class PreferenceDataStoreSingletonDelegate(
    @JvmField val name: String,
    @JvmField val c: ReplaceFileCorruptionHandler<Preferences>? = null,
    @JvmField val d: (Context) -> List<DataMigration<Preferences>> = { listOf() },
    @JvmField val f: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
) : ReadOnlyProperty<Context, DataStore<Preferences>> {
    @JvmField val g = Any()

    @Volatile
    @JvmField var i: DataStore<Preferences>? = null

    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> =
        i ?: synchronized(g) {
            i ?: thisRef.applicationContext.let { context ->
                PreferenceDataStoreFactory.create(c, d(context), f) { context.preferencesDataStoreFile(name) }
            }.also { i = it }
        }
}
