package app.tracking2;

import java.util.ArrayList;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import th.co.solbevia.lastmile.service.TrackingService;

/**
 * Suspension state for sendLocationToServer. The locations list is held here, and resuming passes
 * null as the second argument.
 */
public final class SendLocationContinuation extends ContinuationImpl {
    public ArrayList locations;
    public int label;
    public Object result;
    public final TrackingService service;

    public SendLocationContinuation(TrackingService trackingService, ContinuationImpl continuation) {
        super(continuation);
        this.service = trackingService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // marks this continuation as resumed
        this.label |= Integer.MIN_VALUE;
        return TrackingService.sendLocationToServer(this.service, null, this);
    }
}
