/* Kotlin's ContinuationImpl (kotlin.coroutines.jvm.internal) under its build-obfuscated name p5.c_2: the base of the hand-copied continuations. */
package p5;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class c_2 extends ContinuationImpl {
    public c_2(Continuation<Object> completion) {
        super(completion);
    }
}
