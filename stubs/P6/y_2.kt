/* kotlinx.coroutines' top-level builders under their build-obfuscated name P6.y_2, handing on to the real ones. */
package P6

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object y_2 {
    @JvmStatic fun b(): CompletableJob = SupervisorJob()

    @JvmStatic fun a(context: CoroutineContext): CoroutineScope = CoroutineScope(context)

    /** launch with its default start; [block] is a suspend CoroutineScope.() -> Unit. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun p(scope: CoroutineScope, context: CoroutineContext?, block: Function2<*, *, *>, defaults: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext, block = block as suspend CoroutineScope.() -> Unit)
}
