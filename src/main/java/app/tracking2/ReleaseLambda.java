/*
 * A two-argument suspend block that disconnects the tracking service's MQTT repository and returns
 * Unit. create gives each run a fresh instance holding the same service, and invoke creates one
 * and runs its body immediately.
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

public final class ReleaseLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TrackingService service;

    public ReleaseLambda(TrackingService trackingService, Continuation continuation) {
        super(2, continuation);
        this.service = trackingService;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new ReleaseLambda(this.service, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ReleaseLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed resume value is rethrown here, so no disconnect happens in that case.
        ResultKt.throwOnFailure(obj);
        // Any exception from disconnect is left uncaught and ends the coroutine with that failure.
        this.service.getMqttRepository().disconnect();
        return Unit.INSTANCE;
    }
}
