/*
 * Serves as one flow collector for MQTT connection states, MQTT message responses and network
 * online flags, choosing by kind how each emitted value is handled. Connection states update the
 * service's shared control-process state and, on loss, its connection state; lost, disconnected
 * and certificate-error states throw, which ends the collection and passes the exception to the
 * caller of collect. Message responses are logged and handed to the service's action handler. A
 * network flag can trigger the service's connectMqtt.
 */
package app.tracking2

import android.util.Log
import app.errors.NetworkLostException
import app.mqtt.state.ConnectionState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import th.co.solbevia.lastmile.data.model.response.MqttMessageResponse
import th.co.solbevia.lastmile.service.TrackingService
import java.util.concurrent.CancellationException

/**
 * kind must match the flow's element type: 0 for ConnectionState, 1 or 2 for MqttMessageResponse,
 * anything else for Boolean; a mismatch fails with a ClassCastException in emit.
 */
class MqttConnectionCollector(private val service: TrackingService, private val kind: Int) : FlowCollector<Any?> {
    
    suspend fun connectMqtt3(state: ConnectionState) {
                    Log.i(TAG, "connectMqtt() MQTT State => $state")
                    // Falls back to device time if the service clock throws an Exception, so
                    // nowTime is always set.
                    val nowTime = try {
                        service.clock.currentTimeMillis()
                    } catch (e: Exception) {
                        Log.e(TAG, "connectMqtt failed to get TrueTime, fallback to System time", e)
                        System.currentTimeMillis()
                    }
                    Log.i(TAG, "connectMqtt() connect().collect nowTime=>$nowTime")

                    // CERTIFICATE_ERROR and other unlisted states pass through else to the check
                    // below; CONNECTION_LOST and DISCONNECTED always throw first and never reach
                    // it.
                    when (state) {
                        ConnectionState.CONNECTED -> {
                            withContext(Dispatchers.Main) { sessionUpdateJob(service, state) }

                            // The lambda's state is the current control-process value, shadowing
                            // the connection state; setting initMqttConnected here is what the
                            // reconnect branches below and the network listener test for.
                            service.controlProcessState.update { state ->
                                state.copy(
                                    isContinueProcess = true,
                                    initMqttConnected = true,
                                    mqttConnectedAt = nowTime
                                )
                            }
                        }

                        ConnectionState.CONNECTING, ConnectionState.RECONNECTING -> {
                            withContext(Dispatchers.Main) { sessionRefreshJob(service, state) }

                            val controlProcess = service.controlProcessState.value
                            // Reconnect attempts refresh mqttConnectedAt only after a first
                            // successful connection; before that the control-process state is left
                            // as it is.
                            if (controlProcess.initMqttConnected) {
                                service.controlProcessState.update { state ->
                                    state.copy(
                                        initMqttConnected = true,
                                        mqttConnectedAt = nowTime
                                    )
                                }
                            }
                        }

                        ConnectionState.CONNECTION_LOST -> {
                            Log.w(
                                TAG,
                                "connectMqtt() CONNECTION_LOST " +
                                        "isConnected => ${service.networkMonitor.isOnline.value}, " +
                                        "isContinueProcess => ${service.controlProcessState.value.isContinueProcess}, " +
                                        "initMqttConnected => ${service.controlProcessState.value.initMqttConnected}"
                            )

                            // If we already intentionally disconnected, skip the reconnection attempt.
                            if (service.mqttConnectionState == ConnectionState.DISCONNECTED) {
                                // A CancellationException ends the collection as a cancellation
                                // rather than a failure.
                                throw CancellationException("Intentional disconnect during ConnectionLost")
                            }

                            // Stores and broadcasts the lost state on the main thread before
                            // throwing, so listeners see it even though collection then ends.
                            withContext(Dispatchers.Main) {
                                service.mqttConnectionState = state
                                service.locationRepository.emitLocation(service.mqttConnectionState)
                            }

                            // Offline after a first connection is reported as a network loss;
                            // online, or never connected, falls to the generic failure below.
                            if (!service.networkMonitor.isOnline.value && service.controlProcessState.value.initMqttConnected) {
                                throw NetworkLostException("Network lost MQTT disconnected", null)
                            }

                            throw IllegalStateException("Connection lost")
                        }
                        // Ends the collection as a cancellation; unlike CONNECTION_LOST, nothing
                        // is stored or emitted.
                        ConnectionState.DISCONNECTED -> {
                            Log.i(TAG, "connectMqtt() is Disconnected")
                            throw CancellationException("Intentional disconnect during ConnectionLost")
                        }

                        else -> {}
                    }

                    if (state == ConnectionState.CERTIFICATE_ERROR) {
                        Log.i(
                            TAG,
                            "connectMqtt() CERTIFICATE_ERROR - Certificate may be expired or revoked or invalid"
                        )

                        throw IllegalStateException("CertExpiredOrRevokedNeedProvisioning")
                    }
                }

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> connectMqtt3(value as ConnectionState)
            // Kinds 1 and 2 are handled alike; only the log text differs.
            1 -> { val response = value as MqttMessageResponse
                    Log.i(
                        TAG, "Received message from MQTT - action: ${response.action}," +
                                " payload: ${response.payload} all rider"
                    )
                    service.handleMqttAction(response)
                }
            2 -> { val response = value as MqttMessageResponse
                Log.i(
                    TAG, "Received message from MQTT - action: ${response.action}," +
                            " payload: ${response.payload} by rider"
                )
                service.handleMqttAction(response)
            }
            else -> { val networkState = value as Boolean
            Log.i(
                                TAG,
                                "setupListenerNetworkMonitor() networkState => $networkState, " +
                                        "mqttConnectionState => ${service.mqttConnectionState.name}, " +
                                        "initMqttConnected => ${service.controlProcessState.value.initMqttConnected}"
                            )

                            // Reconnect MQTT when the network returns after an initial connection
                            if (
                                networkState
                                && service.mqttConnectionState == ConnectionState.DISCONNECTED
                                && service.controlProcessState.value.initMqttConnected
                            ) {
                                // Needs all three: online now, service marked DISCONNECTED, and a
                                // first connection made; coming online while CONNECTION_LOST does
                                // not reconnect.
                                service.connectMqtt()
                            }}
        }
    }

    private companion object {
        const val TAG = "TrackingService"
    }
}
