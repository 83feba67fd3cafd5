/*
 * Kotlin's coroutine intrinsics (kotlin.coroutines.intrinsics.IntrinsicsKt) under the
 * build-obfuscated name o5.h_2, handing on to the real library.
 */
package o5

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

object h_2 {
    @JvmStatic
    fun getCOROUTINE_SUSPENDED(): Any = COROUTINE_SUSPENDED
}
