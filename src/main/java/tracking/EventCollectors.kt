/*
 * FlowCollectors that forward each collected value to a Flutter EventChannel sink, sending enums
 * as name strings and responses as the maps from their toMap.
 */
package tracking

import io.flutter.plugin.common.EventChannel
import kotlinx.coroutines.flow.FlowCollector
import app.mqtt.state.ConnectionState
import th.co.solbevia.lastmile.data.model.response.DrivingMetricsResponse
import th.co.solbevia.lastmile.data.model.response.WarningSignResponse
import th.co.solbevia.lastmile.domain.model.TrackingStatus

/** MQTT connection states to the mqttConnectionState channel, by name. */
class LocationEventCollector(private val eventSink: EventChannel.EventSink?) : FlowCollector<ConnectionState> {
    override suspend fun emit(value: ConnectionState) {
        // When the sink is null because Flutter is not listening yet, the value is dropped;
        // otherwise Flutter receives the name string, such as CONNECTED.
        eventSink?.success(value.name)
    }
}

/** Warning signs to the warningSigns channel. */
class MqttStatusCollector(private val eventSink: EventChannel.EventSink?) : FlowCollector<WarningSignResponse> {
    override suspend fun emit(value: WarningSignResponse) {
        // Flutter requires EventSink calls on the platform thread, so these collectors must be
        // collected on the main thread.
        eventSink?.success(value.toMap())
    }
}

/** Driving metrics to the drivingMetrics channel. */
class TrackingEventCollector(private val eventSink: EventChannel.EventSink?) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // Any value that is not a DrivingMetricsResponse fails here with a ClassCastException
        // inside collect.
        eventSink?.success((value as DrivingMetricsResponse).toMap())
    }
}

/** Tracking statuses to the trackingStatus channel, by name. */
class ServiceStatusCollector(private val eventSink: EventChannel.EventSink?) : FlowCollector<TrackingStatus> {
    override suspend fun emit(value: TrackingStatus) {
        eventSink?.success(value.name)
    }
}
