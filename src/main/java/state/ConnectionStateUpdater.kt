/*
 * Pushes connection states into a flow's producer channel from code that cannot suspend.
 */
package state

import app.mqtt.state.ConnectionState
import kotlinx.coroutines.channels.ProducerScope

object ConnectionStateUpdater {
    /** Sends the state to the connect flow without suspending; a closed flow drops it. */
    fun update(scope: ProducerScope<ConnectionState>, state: ConnectionState) {
        scope.trySend(state)
    }
}
