package app.auth.token

import android.content.Context
import android.util.Log
import app.mqtt.state.ConnectionState
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import th.co.solbevia.lastmile.data.model.response.WarningSignResponse
import th.co.solbevia.lastmile.domain.model.TrackingStatus

class LocationRepositoryImpl(
    private val context: Context,
) {

    /**
     * replay = 1 gives each new collector the latest tracking status. With one extra slot and
     * DROP_OLDEST, emit never suspends, and slow collectors skip intermediate values.
     */
    private val trackingStatusFlow = MutableSharedFlow<TrackingStatus>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * With replay = 0, values emitted while nothing collects are dropped, not queued.
     */
    private val eventFlow = MutableSharedFlow<Any>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    
    private val warningSignFlow = MutableSharedFlow<WarningSignResponse>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Like trackingStatusFlow, this flow gives new collectors the latest connection state.
     */
    private val locationFlow = MutableSharedFlow<ConnectionState>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    
    // region Location

    suspend fun emitLocation(state: ConnectionState) {
        locationFlow.emit(state)
    }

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
