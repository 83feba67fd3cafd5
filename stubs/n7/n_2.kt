/* okio.FileSystem under its build-obfuscated name n7.n_2: a = FileSystem.SYSTEM. */
package n7

import okio.FileSystem

object n_2 {
    @JvmField val a: FileSystem = FileSystem.SYSTEM
}
