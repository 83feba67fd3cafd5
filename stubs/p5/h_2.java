/*
 * Kotlin's SuspendLambda base under its build-obfuscated name p5.h_2: the tracking coroutine
 * classes extend it; their callers run their state machine with invokeSuspend.
 */
package p5;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public abstract class h_2 implements Continuation<Object> {
    protected final int arity;
    protected final Continuation<Object> completion;

    protected h_2(int arity, Continuation<Object> completion) {
        this.arity = arity;
        this.completion = completion;
    }

    public abstract Continuation<?> create(Object value, Continuation<?> completion);

    public abstract Object invokeSuspend(Object result);

    @Override
    public CoroutineContext getContext() {
        return completion != null ? completion.getContext() : EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public void resumeWith(Object result) {
        invokeSuspend(result);
    }
}
