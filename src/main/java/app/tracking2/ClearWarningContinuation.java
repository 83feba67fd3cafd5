/*
 * Keeps the paused state of TrackingService.showMediumPriorityWarning: a warning, an index and a
 * label. When resumed, it stores the incoming result, sets the sign bit of the state field and
 * calls showMediumPriorityWarning again with itself, so whatever that call returns goes straight
 * back to the caller.
 */
package app.tracking2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import th.co.solbevia.lastmile.domain.entities.WarningEvent;
import th.co.solbevia.lastmile.service.TrackingService;

public final class ClearWarningContinuation extends ContinuationImpl {
    public int index;
    public int label;
    public int state;
    public Object result;
    public final TrackingService service;
    public WarningEvent warning;

    public ClearWarningContinuation(TrackingService trackingService, ContinuationImpl continuation) {
        super(continuation);
        this.service = trackingService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // marks this continuation as resumed
        this.state |= Integer.MIN_VALUE;
        int i = TrackingService.defaultFlags;
        return this.service.showMediumPriorityWarning(null, this);
    }
}
