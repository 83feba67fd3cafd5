/*
 * Collects the service's control-process state into a StatusCollector that receives the service,
 * the argument 2 and the calling coroutine scope.
 */
package app.tracking2

import kotlinx.coroutines.CoroutineScope
import th.co.solbevia.lastmile.service.TrackingService

/**
 * The Nothing return type means this collection never completes normally and ends only through
 * cancellation or an exception.
 */
internal suspend fun CoroutineScope.collectStatusUpdatesJob(service: TrackingService): Nothing =
    service.controlProcessState.collect(
        StatusCollector(
                service = service,
                2,
            scope = this
            )
    )
