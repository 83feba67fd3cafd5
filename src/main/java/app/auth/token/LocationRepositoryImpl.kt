/*
 * Serves as an in-memory hub of hot shared flows that other code collects, and its emit functions
 * push tracking status, warning signs and connection state into them. Every flow has one extra
 * buffer slot with DROP_OLDEST. As a result, emit never suspends, and a slow collector loses older
 * values instead of blocking the sender.
 */
package app.auth.token

import android.content.Context
import android.util.Log
import app.mqtt.state.ConnectionState
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import th.co.solbevia.lastmile.data.model.response.WarningSignResponse
import th.co.solbevia.lastmile.domain.model.TrackingStatus

class LocationRepositoryImpl(
    val context: Context,
) {

    /**
     * replay = 1 keeps the latest value, so a collector that subscribes later still receives the
     * current tracking status. locationFlow behaves the same way for connection state.
     */
    val trackingStatusFlow = MutableSharedFlow<TrackingStatus>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val eventFlow = MutableSharedFlow<Any>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    
    /**
     * With replay = 0, a warning sign emitted while nothing is collecting is dropped.
     */
    val warningSignFlow = MutableSharedFlow<WarningSignResponse>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val locationFlow = MutableSharedFlow<ConnectionState>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    
    // region Location

    suspend fun emitLocation(state: ConnectionState) {
        locationFlow.emit(state)
    }

    suspend fun setConnectionState(state: ConnectionState) = emitLocation(state)

    suspend fun emitConnectionState(state: ConnectionState) = emitLocation(state)

    /** Driving metrics for the drivingMetrics channel, which reads eventFlow. */
    val drivingMetricsFlow get() = eventFlow

    suspend fun emitTrackingStatus(status: TrackingStatus) {
        trackingStatusFlow.emit(status)
    }

    suspend fun emitWarningSign(response: WarningSignResponse) {
        Log.i(TAG, "emitWarningSign() result => $response")
        warningSignFlow.emit(response)
    }

    // endregion

    companion object {
        private const val TAG = "LocationRepositoryImpl"
    }
}
