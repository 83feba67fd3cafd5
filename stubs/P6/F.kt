/* kotlinx.coroutines' Dispatchers under its build-obfuscated name P6.F, handing on to the real ones. */
package P6

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object F {
    @JvmField val a: CoroutineDispatcher = Dispatchers.Default
    @JvmField val b: CoroutineDispatcher = Dispatchers.IO
}
