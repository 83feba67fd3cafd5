/* kotlinx.coroutines' MainDispatcherLoader under its build-obfuscated name U6.o_2: its dispatcher is Dispatchers.Main. */
package U6

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

object o_2 {
    @JvmField val a: MainCoroutineDispatcher = Dispatchers.Main
}
