/*
 * Holds the resumable frame of TokenRepositoryImpl.refreshToken, including a LocalTokenResponse;
 * on resume the delivered value goes into result, the sign bit of state is set, and refreshToken
 * runs again with this frame.
 */
package app.auth.token;

import th.co.solbevia.lastmile.data.model.response.LocalTokenResponse;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LocalTokenContinuation extends ContinuationImpl {
    public final TokenRepositoryImpl owner;
    public LocalTokenResponse token;
    public Object result;
    public int state;

    public LocalTokenContinuation(TokenRepositoryImpl owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object suspendableIdentifierInfo) {
        this.result = suspendableIdentifierInfo;
        this.state |= Integer.MIN_VALUE;
        return this.owner.refreshToken(this);
    }
}
