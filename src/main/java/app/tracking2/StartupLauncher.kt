package app.tracking2

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import th.co.solbevia.lastmile.service.TrackingService

class StartupLauncher(private val service: TrackingService) {
    /**
     * Runs the task as NonCancellable, then resumes in the caller's context.
     */
    suspend fun run() = withContext(NonCancellable) { TrackingStartupTask(service).run() }
}
