/*
 * Pipes the repository's eventFlow into a Flutter event channel. onListen launches a coroutine in
 * the given scope that collects the flow through a TrackingEventCollector holding the sink.
 * onCancel cancels it and clears the job.
 */
package tracking

import app.domain.TrackingRepository
import io.flutter.plugin.common.EventChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TrackingStreamHandler(
    private val trackingUseCase: TrackingRepository,
    private val scope: CoroutineScope
) : EventChannel.StreamHandler {

    private var collectEvent: Job? = null

    override fun onListen(args: Any?, eventSink: EventChannel.EventSink?) {
        collectEvent = scope.launch {
            trackingUseCase.locationRepository.eventFlow.collect(TrackingEventCollector(eventSink))
        }
    }

    override fun onCancel(args: Any?) {
        collectEvent?.cancel()
        collectEvent = null
    }
}
