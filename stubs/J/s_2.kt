/* Dagger's dagger.internal.Preconditions under its build-obfuscated name J.s_2, handing on to the real one. */
package J

import dagger.internal.Preconditions

object s_2 {
    /** checkNotNullFromProvides: a @Provides value must not be null. */
    @JvmStatic fun <T : Any> k(value: T): T = Preconditions.checkNotNullFromProvides(value)
}
