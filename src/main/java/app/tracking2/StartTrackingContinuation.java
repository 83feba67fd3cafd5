/*
 * Holds the paused state of TrackingService.refreshAccessTokenIfNeeded. When resumed, it stores
 * the result, flags the label and calls that static method again with the same service and itself,
 * returning its result directly.
 */
package app.tracking2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import th.co.solbevia.lastmile.service.TrackingService;

public final class StartTrackingContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final TrackingService service;

    public StartTrackingContinuation(TrackingService trackingService, ContinuationImpl continuation) {
        super(continuation);
        this.service = trackingService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // marks this continuation as resumed
        this.label |= Integer.MIN_VALUE;
        return TrackingService.refreshAccessTokenIfNeeded(this.service, this);
    }
}
