/* A kotlinx.coroutines context under its build-obfuscated name P6.k0_2: the stop it runs completes even when its caller is cancelled. */
package P6

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.NonCancellable

object k0_2 {
    @JvmField val c: CoroutineContext = NonCancellable
}
