/*
 * The produceFile lambda of PreferenceDataStoreSingletonDelegate.getValue under its build-obfuscated
 * name E0.c_2: the delegate's preferences file in the app's files directory.
 */
package E0

import android.content.Context
import androidx.datastore.preferences.preferencesDataStoreFile
import java.io.File

class c_2(
    private val context: Context,
    private val id: Int,
    private val delegate: PreferenceDataStoreSingletonDelegate
) : () -> File {
    override fun invoke(): File = context.preferencesDataStoreFile(delegate.name)
}
