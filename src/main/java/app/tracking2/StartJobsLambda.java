/*
 * A suspend block that, given a coroutine scope, starts two child jobs for the tracking service on
 * that scope. One job comes from SubscribeAllRidersJob and the other from SubscribeRiderJob. It
 * then returns Unit.
 */
package app.tracking2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

import th.co.solbevia.lastmile.service.TrackingService;

public final class StartJobsLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The CoroutineScope handed to create, read back in invokeSuspend so both child jobs are
     * launched into that scope.
     */
    public Object L$0;
    public final TrackingService service;

    public StartJobsLambda(TrackingService trackingService, Continuation continuation) {
        super(2, continuation);
        this.service = trackingService;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        StartJobsLambda startJobsLambda = new StartJobsLambda(this.service, continuation);
        startJobsLambda.L$0 = obj;
        return startJobsLambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((StartJobsLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineScope coroutineScope = (CoroutineScope) this.L$0;
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        TrackingService trackingService = this.service;
        // Both launches add no extra context and start under default scheduling. The block returns
        // once both are started, without waiting for either to finish.
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SubscribeAllRidersJob(trackingService, null));
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SubscribeRiderJob(trackingService, null));
        return Unit.INSTANCE;
    }
}
