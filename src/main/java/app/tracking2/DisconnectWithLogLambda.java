/*
 * Suspend block that disconnects the tracking service's MQTT repository within a coroutine scope
 * and logs rather than rethrows a failure. As in the other blocks, create returns a new instance
 * tied to the same service, and invoke creates one and runs its body immediately with Unit.
 */
package app.tracking2;

import android.util.Log;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import th.co.solbevia.lastmile.service.TrackingService;

public final class DisconnectWithLogLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TrackingService service;

    public DisconnectWithLogLambda(TrackingService trackingService, Continuation continuation) {
        super(2, continuation);
        this.service = trackingService;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new DisconnectWithLogLambda(this.service, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DisconnectWithLogLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object result;
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        TrackingService trackingService = this.service;
        try {
            trackingService.getMqttRepository().disconnect();
            result = Unit.INSTANCE;
        } catch (Exception e) {
            // Only Exception is caught. Its stack trace goes to the error log with the
            // TrackingService tag, and the boxed int from Log.e is returned instead of Unit.
            result = Integer.valueOf(Log.e("TrackingService", "Error disconnecting", e));
        }
        return result;
    }
}
