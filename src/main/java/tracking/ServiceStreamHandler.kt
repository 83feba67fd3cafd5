/*
 * Bridges the repository's trackingStatusFlow to a Flutter event channel. Each onListen launches a
 * collecting coroutine in the supplied scope, using a ServiceStatusCollector over the sink.
 * onCancel cancels that job and clears the reference.
 */
package tracking

import app.domain.TrackingRepository
import io.flutter.plugin.common.EventChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ServiceStreamHandler(
    private val trackingUseCase: TrackingRepository,
    private val scope: CoroutineScope
) : EventChannel.StreamHandler {

    private var collectEvent: Job? = null

    override fun onListen(args: Any?, eventSink: EventChannel.EventSink?) {
        collectEvent = scope.launch {
            trackingUseCase.locationRepository.trackingStatusFlow.collect(ServiceStatusCollector(eventSink))
        }
    }

    override fun onCancel(args: Any?) {
        collectEvent?.cancel()
        collectEvent = null
    }
}
