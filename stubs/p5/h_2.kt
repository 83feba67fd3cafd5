/*
 * Kotlin's SuspendLambda base under its build-obfuscated name p5.h_2: the tracking coroutine
 * classes extend it; their callers run their state machine with invokeSuspend.
 */
package p5

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

abstract class h_2(protected val arity: Int, protected val completion: Continuation<Any?>?) : Continuation<Any?> {
    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    override fun resumeWith(result: Result<Any?>) {
        // Kotlin's version also resumes completion with the outcome; this stub drops it.
        invokeSuspend(result)
    }

    abstract fun create(value: Any?, completion: Continuation<*>): Continuation<*>

    abstract fun invokeSuspend(result: Any?): Any?
}
