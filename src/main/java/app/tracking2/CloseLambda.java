/*
 * A two-argument suspend block that disconnects the tracking service's MQTT repository inside a
 * coroutine scope and finishes with Unit. create makes a fresh copy bound to the same service and
 * the given continuation, and invoke runs that copy's body at once with Unit as its resume value.
 */
package app.tracking2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import th.co.solbevia.lastmile.service.TrackingService;

public final class CloseLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TrackingService service;

    public CloseLambda(TrackingService trackingService, Continuation continuation) {
        super(2, continuation);
        this.service = trackingService;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new CloseLambda(this.service, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CloseLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows if the coroutine was resumed with a failure, before any disconnect is
        // attempted.
        ResultKt.throwOnFailure(obj);
        // Nothing is caught here, so an exception from disconnect propagates out of the coroutine.
        this.service.getMqttRepository().disconnect();
        return Unit.INSTANCE;
    }
}
