/*
 * One daemon thread runs the submitted tasks one at a time, in the order they were submitted.
 */
package tracking2

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** One background thread for the app's start-up work (e.g. the warning-sound preload). */
object BackgroundExecutors {
    val taskExecutor: Executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "background-task").apply { isDaemon = true }
    }
}
