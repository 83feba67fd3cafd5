/*
 * Holds the paused state of TrackingService.showHighPriorityWarning: a warning, an index and a
 * label. On resumption it keeps the incoming result, flags the label and re-enters
 * showHighPriorityWarning with a null first argument and itself as continuation.
 */
package app.tracking2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import th.co.solbevia.lastmile.domain.entities.WarningEvent;
import th.co.solbevia.lastmile.service.TrackingService;

public final class ProcessWarningContinuation extends ContinuationImpl {
    public int index;
    public int label;
    public Object result;
    public final TrackingService service;
    public WarningEvent warning;

    public ProcessWarningContinuation(TrackingService trackingService, ContinuationImpl continuation) {
        super(continuation);
        this.service = trackingService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // marks this continuation as resumed
        this.label |= Integer.MIN_VALUE;
        int i = TrackingService.defaultFlags;
        return this.service.showHighPriorityWarning(null, this);
    }
}
