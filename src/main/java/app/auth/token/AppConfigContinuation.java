/*
 * Holds the resumable frame of RiderInfoRepositoryImpl.fetchRider: invokeSuspend stores the value
 * delivered on resume, sets the sign bit of state, and calls fetchRider again with null arguments
 * and this frame.
 */
package app.auth.token;

import th.co.solbevia.lastmile.domain.entities.AppConfigEntry;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AppConfigContinuation extends ContinuationImpl {
    public final RiderInfoRepositoryImpl owner;
    public Object result;
    public int state;
    public AppConfigEntry config;

    public AppConfigContinuation(RiderInfoRepositoryImpl owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object suspendResult) {
        this.result = suspendResult;
        this.state |= Integer.MIN_VALUE;
        return this.owner.fetchRider(null, null, this);
    }
}
