/*
 * Bridges the AWS IoT client's status callback into the connect flow: each status becomes a
 * ConnectionState, the repository's connected flag follows it, and ConnectionStateUpdater hands it
 * to the ProducerScope.
 */
package callback

import android.util.Log
import app.auth.token.MqttRepositoryImpl
import app.auth.token.MqttStatusMapper
import app.mqtt.state.ConnectionState
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus
import kotlinx.coroutines.channels.ProducerScope
import state.ConnectionStateUpdater

/**
 * Maps each status of the MQTT client to a ConnectionState through MqttStatusMapper's table, keeps
 * the repository's connected flag and sends the state to the connect flow.
 */
class ConnectCallback(
    private val repository: MqttRepositoryImpl,
    private val scope: ProducerScope<ConnectionState>
) : AWSIotMqttClientStatusCallback {

    override fun onStatusChanged(status: AWSIotMqttClientStatus, throwable: Throwable?) {
        // The table maps the status ordinal to a case number; cases 1 to 4 name a state and any
        // other number becomes DISCONNECTED.
        val state = when (MqttStatusMapper.`$SwitchMap$com$amazonaws$mobileconnectors$iot$AWSIotMqttClientStatusCallback$AWSIotMqttClientStatus`[status.ordinal]) {
            1 -> ConnectionState.CONNECTED
            2 -> ConnectionState.CONNECTING
            3 -> ConnectionState.RECONNECTING
            4 -> ConnectionState.CONNECTION_LOST
            else -> ConnectionState.DISCONNECTED
        }
        // throwable, when given, is logged with its stack trace.
        Log.i(TAG, "onStatusChanged() status=$status => $state", throwable)
        // True only for CONNECTED, so RECONNECTING and CONNECTION_LOST both clear it.
        repository.connected = state == ConnectionState.CONNECTED
        ConnectionStateUpdater.update(scope, state)
    }

    companion object {
        private const val TAG = "ConnectCallback"
    }
}
