/* kotlinx.coroutines' top-level builders under their build-obfuscated name P6.y_2, handing on to the real ones. */
package P6

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

object y_2 {
    @JvmStatic fun b(): CompletableJob = SupervisorJob()

    @JvmStatic fun a(context: CoroutineContext): CoroutineScope = CoroutineScope(context)
}
