/*
 * Holds the resumable frame of TokenRepositoryImpl.getAccessToken; on resume it stores the
 * delivered value, sets the sign bit of state, and calls getAccessToken again with this frame.
 */
package app.auth.token;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TokenContinuation extends ContinuationImpl {
    public final TokenRepositoryImpl owner;
    public Object result;
    public int state;

    public TokenContinuation(TokenRepositoryImpl owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object suspendResult) {
        this.result = suspendResult;
        this.state |= Integer.MIN_VALUE;
        return this.owner.getAccessToken(this);
    }
}
