/*
 * Library statics merged under the build-obfuscated name k5.B_2, handing on to the real ones:
 * y = CoroutineContext.plus, p = Hilt's EntryPoints.get (entry point class first).
 */
package k5

import dagger.hilt.EntryPoints
import kotlin.coroutines.CoroutineContext

object B_2 {
    @JvmStatic fun y(context: CoroutineContext, other: CoroutineContext): CoroutineContext = context + other

    @JvmStatic fun <T> p(entryPoint: Class<T>, component: Any): T = EntryPoints.get(component, entryPoint)
}
