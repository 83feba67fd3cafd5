/*
 * Wraps each TrackingService subscription call as a suspend function object that a coroutine
 * builder can launch.
 */
package app.tracking2

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import th.co.solbevia.lastmile.service.TrackingService

/** The all-riders subscription as the coroutine block StartJobsLambda launches. */
class SubscribeAllRidersJob(private val service: TrackingService, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends in the invoking coroutine until the subscription call returns.
     */
    override suspend fun invoke(scope: CoroutineScope) = service.subscribeAllRidersJob()
}

/** The rider's own subscription as the coroutine block StartJobsLambda launches. */
class SubscribeRiderJob(private val service: TrackingService, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = service.subscribeRiderJob()
}
