package app.tracking2

import P6.k0_2
import kotlinx.coroutines.withContext
import th.co.solbevia.lastmile.service.TrackingService

class StartupLauncher(private val service: TrackingService) {
    /**
     * Runs the task on k0_2.c, then resumes in the caller's context.
     */
    suspend fun run() = withContext(k0_2.c) { TrackingStartupTask(service).run() }
}
