/*
 * Wraps a local tracking-event buffer so that each write is retried a few times before giving up
 * with an error log. The writes are adding an event, marking events sent, updating retry counts
 * for failed ones and deleting sent rows; reads go straight to the data source. Every write runs
 * the same bounded loop: call the data source, stop on true, otherwise pause and try again.
 * Failures are never thrown, so callers get no signal that a write did not stick.
 */
package app.auth.token

import android.util.Log
import app.localdata.TrackingEventBufferLocalDataSource
import kotlinx.coroutines.delay
import th.co.solbevia.lastmile.domain.entities.TrackingEventBufferEntity

class TrackingEventBufferRepositoryImpl(private val trackingEventBufferLocal:TrackingEventBufferLocalDataSource){


    suspend fun clearSentBuffers(){
        Log.i("TrackingEventBufferRepositoryImpl","TrackingEventBufferRepositoryImpl.clearSentBuffers() start")
        // retry counts attempts made; the break checks retry > 2 before the delay, so a third
        // failure ends the loop with no final wait, giving at most three calls and four seconds of
        // delay.
        var retry = 0
        var result: Boolean

        // up to 3 attempts, waiting 2 seconds between failed ones
        do {
            result = trackingEventBufferLocal.deleteSentEvents()
            retry++
            if(result || retry > 2) break
            delay(2000)

        } while(retry < 3)

        // result holds only the last attempt's outcome; failure is logged and the method still
        // returns normally.
        if (!result){
            Log.e("TrackingEventBufferRepositoryImpl","Failed to clearSentBuffers after 2 attempts")
        }
    }

    suspend fun enqueue(requestBody:String, requestId:String) {
        Log.i("TrackingEventBufferRepositoryImpl","TrackingEventBufferRepositoryImpl.enqueue() requestBody => ${requestBody}")
        var retry = 0
        var result: Boolean

        // Same bounded retry as clearSentBuffers: at most three calls, two seconds apart.
        do {
            result = trackingEventBufferLocal.enqueue(requestBody,requestId)
            retry++
            if(result || retry > 2) break
            delay(2000)

        } while(retry < 3)

        if (!result){
            Log.e("TrackingEventBufferRepositoryImpl","Failed to enqueue after 2 attempts")
        }
    }

    //  update as sent status
    suspend fun updateAsSentStatus(successfulIds:ArrayList<Int>){
        Log.i("TrackingEventBufferRepositoryImpl","TrackingEventBufferRepositoryImpl.updateAsSentStatus() start successfulIds => ${successfulIds}")
        var retry = 0
        var result: Boolean

        do {
            // The whole id list goes in one call, so a false result retries the entire batch.
            result = trackingEventBufferLocal.markAsSent(successfulIds)
            retry++
            if(result || retry > 2) break
            delay(2000)

        } while(retry < 3)

        if (!result){
            Log.e("TrackingEventBufferRepositoryImpl","Failed to updateAsSentStatus after 2 attempts")
        }
    }

    suspend fun updateFailedStatus(failureIds:List<Int>) {
        Log.i("TrackingEventBufferRepositoryImpl","TrackingEventBufferRepositoryImpl.updateFailedStatus() start  failureIds => ${failureIds}")
        var retry = 0
        var result: Boolean

        do {
            // Failed ids are passed to updateRetryCount as one batch, retried the same way.
            result = trackingEventBufferLocal.updateRetryCount(failureIds)
            retry++
            if(result || retry > 2) break
            delay(2000)

        } while(retry < 3)

        if (!result){
            Log.e("TrackingEventBufferRepositoryImpl","Failed to updateFailedStatus after 2 attempts")
        }
    }

    /**
     * Alias for enqueue, with identical retry and logging.
     */
    suspend fun saveTrackingEvent(requestBody: String, requestId: String) = enqueue(requestBody, requestId)

    /** PENDING and FAILED events, oldest first, at most [limit]. */
    suspend fun getBufferedTrackingEvents(limit: Int): List<TrackingEventBufferEntity> =
        trackingEventBufferLocal.getPendingEvents(limit)
}
