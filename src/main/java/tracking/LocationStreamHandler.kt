/*
 * Streams the repository's locationFlow to a Flutter event channel. onListen launches a coroutine
 * in the supplied scope that collects the flow through a LocationEventCollector wrapping the sink.
 * onCancel cancels that job and clears the reference.
 */
package tracking

import app.domain.TrackingRepository
import io.flutter.plugin.common.EventChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LocationStreamHandler(
    private val trackingUseCase: TrackingRepository,
    private val scope: CoroutineScope
) : EventChannel.StreamHandler {

    private var collectEvent: Job? = null

    override fun onListen(args: Any?, eventSink: EventChannel.EventSink?) {
        collectEvent = scope.launch {
            trackingUseCase.locationRepository.locationFlow.collect(LocationEventCollector(eventSink))
        }
    }

    override fun onCancel(args: Any?) {
        collectEvent?.cancel()
        collectEvent = null
    }
}
