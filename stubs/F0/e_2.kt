/*
 * PreferenceDataStoreFactory.create's producePath lambda under its build-obfuscated name F0.e_2: the
 * produced file, which must be a .preferences_pb file, as an okio Path.
 */
package F0

import java.io.File
import okio.Path
import okio.Path.Companion.toOkioPath

/** PreferencesSerializer.fileExtension, internal in the library. */
private const val FILE_EXTENSION = "preferences_pb"

class e_2(private val produceFile: () -> File, private val id: Int) : () -> Path {
    override fun invoke(): Path {
        val file = produceFile()
        check(file.extension == FILE_EXTENSION) {
            "File extension for file: $file does not match required extension for Preferences file: " +
                FILE_EXTENSION
        }
        return file.absoluteFile.toOkioPath()
    }
}
