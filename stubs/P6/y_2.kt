/* kotlinx.coroutines' top-level builders under their build-obfuscated name P6.y_2, handing on to the real ones. */
package P6

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.SupervisorJob

object y_2 {
    @JvmStatic fun b(): CompletableJob = SupervisorJob()
}
