/*
 * Keeps a SQLite queue of tracking payloads per rider, in the tracking_event_buffer table, and
 * moves each row through status values. enqueue writes PENDING rows. getPendingEvents reads the
 * oldest PENDING or FAILED rows. updateRetryCount sets FAILED and adds one to the retry count.
 * markAsSent sets SENT. deleteSentEvents purges SENT rows and FAILED rows whose retry count has
 * reached 3. The writing methods share one pattern: open a writable database, take an
 * epoch-millisecond time from TrueTimeClock or fall back to the device clock, run inside one
 * transaction, then log and return false rather than throw. The read path logs its exception and
 * rethrows it instead.
 */
package app.localdata

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import app.database.DatabaseManager
import timesync.TrueTimeClock
import th.co.solbevia.lastmile.domain.entities.TrackingEventBufferEntity

class TrackingEventBufferLocalDataSource(
    private val databaseProvider: DatabaseManager,
    private val trueTimeClock: TrueTimeClock
) {

    /**
     * Inserts one row with retry_count 0 and the same timestamp in create_date and update_date.
     * sent_date is left out of the insert.
     */
    suspend fun enqueue(payload: String, riderId: String): Boolean {
        var nativeDb: SQLiteDatabase? = null
        var result = false
        try {
            nativeDb = databaseProvider.getWritableNativeDatabase()
            // A clock failure does not abort the insert; the row is stamped with device time
            // instead.
            val currentMillis = try {
                trueTimeClock.currentTimeMillis()
            } catch (error: Exception) {
                Log.e(TAG, "enqueue failed to get TrueTime, fallback to System time", error)
                System.currentTimeMillis()
            }
            nativeDb.beginTransaction()
            nativeDb.execSQL(
                """
            INSERT INTO tracking_event_buffer
                (rider_id, payload, status, retry_count, create_date, update_date)
                VALUES (?, ? ,? ,?, ?, ?)
        """,
                arrayOf(
                    riderId,
                    payload,
                    "PENDING",
                    0,
                    currentMillis,
                    currentMillis
                )
            )
            // Only marking the transaction successful here lets endTransaction in the finally
            // block commit; any exception before this line leaves it unmarked, so the insert is
            // rolled back.
            nativeDb.setTransactionSuccessful()
            result = true
        } catch (e: Exception) {
            Log.e(TAG, "${TAG}.enqueue is Exception => ", e)
            result = false
        } finally {
            // nativeDb stays null if getting the writable database threw, and inTransaction is
            // false if beginTransaction never ran, so endTransaction is only called for an open
            // transaction. The database itself is not closed here.
            nativeDb?.let {
                if (it.inTransaction()) {
                    it.endTransaction()
                }
            }
        }
        return result
    }

    /**
     * Returns at most limit rows, ordered by create_date ascending, so the oldest events come
     * first. Unlike the writers, this method rethrows after logging, so callers see the failure.
     */
    suspend fun getPendingEvents(limit: Int): List<TrackingEventBufferEntity> {
        val currentTag = "getPendingEvents"
        var nativeDb: SQLiteDatabase? = null
        var cursor: Cursor? = null
        try {
            val statuses = arrayOf(
                "PENDING",
                "FAILED"
            )
            val filterSql = StringBuilder("")
            val args = mutableListOf<String>()

            Log.i("DatabaseManager", "DatabaseManager.getReadableNativeDatabase() start")
            // The cast throws ClassCastException if the value returned is not a SQLiteDatabase;
            // that exception is caught below, logged and rethrown.
            nativeDb = databaseProvider.withRetry(3, 3000L) { databaseProvider.readableDatabase } as SQLiteDatabase
            // Builds one placeholder per status, giving " AND status IN (?,?)". args must follow
            // the same order as the placeholders, with both statuses first and the limit last for
            // LIMIT ?. For limit 50, args becomes ["PENDING","FAILED","50"].
            filterSql.append(" AND status IN (${statuses.joinToString(",") { "?" }})")
            args.addAll(statuses)
            args.add(limit.toString())
            // Columns are aliased to camelCase names because the getColumnIndexOrThrow lookups
            // below use those aliases; renaming an alias makes the lookup throw
            // IllegalArgumentException.
            val query = """
                SELECT
                    trackingEventBuffer.id,
                    trackingEventBuffer.rider_id riderId,
                    trackingEventBuffer.payload,
                    trackingEventBuffer.status,
                    trackingEventBuffer.retry_count retryCount,
                    trackingEventBuffer.create_date createDate ,
                    trackingEventBuffer.update_date updateDate,
                    trackingEventBuffer.sent_date sentDate
                FROM tracking_event_buffer trackingEventBuffer
                WHERE 1=1 ${filterSql}
                ORDER BY create_date asc
                LIMIT ?
            """.trimIndent()

            cursor = nativeDb.rawQuery(
                query,
                args.toTypedArray()
            )

            val mutableList = mutableListOf<TrackingEventBufferEntity>()
            val idIndex = cursor.getColumnIndexOrThrow("id")
            val riderIdIndex = cursor.getColumnIndexOrThrow("riderId")
            val payloadIndex = cursor.getColumnIndexOrThrow("payload")
            val retryCountIndex = cursor.getColumnIndexOrThrow("retryCount")
            val statusIndex = cursor.getColumnIndexOrThrow("status")
            val createDateIndex = cursor.getColumnIndexOrThrow("createDate")
            val updateDateIndex = cursor.getColumnIndexOrThrow("updateDate")
            val sentDateIndex = cursor.getColumnIndexOrThrow("sentDate")

            // moveToFirst is false for an empty result, so the method then returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    val id = cursor.getInt(idIndex)
                    // A NULL rider_id or payload becomes an empty string.
                    val riderId = cursor.getString(riderIdIndex) ?: ""
                    val payload = cursor.getString(payloadIndex) ?: ""
                    val retryCount = cursor.getInt(retryCountIndex)
                    val status = cursor.getString(statusIndex)
                    val createDate = cursor.getLong(createDateIndex)
                    val updateDate = cursor.getLong(updateDateIndex)
                    // getLong cannot report NULL, so isNull is checked first to keep an unsent
                    // row's sentDate as null instead of a number.
                    val sentDate = if (cursor.isNull(sentDateIndex)) null else cursor.getLong(sentDateIndex)

                    val trackingEventBufferEntity = TrackingEventBufferEntity(
                        id = id,
                        riderId = riderId,
                        payload = payload,
                        retryCount = retryCount,
                        status = status,
                        createDate = createDate,
                        updateDate = updateDate,
                        sentDate = sentDate
                    )
                    mutableList.add(trackingEventBufferEntity)
                } while (cursor.moveToNext())
            }

            return mutableList
        } catch (e: Exception) {
            Log.e(TAG, "${TAG}.$currentTag is Exception => ", e)
            throw e
        } finally {
            // Only the cursor is released; the database from withRetry is left open.
            cursor?.let { it.close() }
        }
    }


    /**
     * For each id, sets status FAILED, increments retry_count and refreshes update_date. All ids
     * share one transaction, so an error on any id rolls back every update and returns false. An
     * empty list runs no statement and returns true.
     */
    suspend fun updateRetryCount(
        listId: List<Int>
    ): Boolean {
        // This tag appears only in the clock-fallback log; the exception log uses the method name.
        val methodTag = "updateFailedStatus"
        var result = false
        var nativeDb: SQLiteDatabase? = null
        try {
            nativeDb = databaseProvider.getWritableNativeDatabase()
            val currentMillis = try {
                trueTimeClock.currentTimeMillis()
            } catch (error: Exception) {
                Log.e(TAG, "$methodTag failed to get TrueTime, fallback to System time", error)
                System.currentTimeMillis()
            }
            nativeDb.beginTransaction()
            // One UPDATE runs per id; an id with no matching row changes nothing and raises no
            // error. For example, a row at retry_count 2 goes to 3 and becomes eligible for
            // deleteSentEvents.
            for (id in listId) {
                val query = """
                UPDATE tracking_event_buffer
                SET 
                    status = ?,
                    retry_count = retry_count + 1,
                    update_date = ?
                WHERE id = ?;
            """

                nativeDb.execSQL(
                    query,
                    arrayOf(
                        "FAILED",
                        currentMillis,
                        id
                    )
                )
            }
            nativeDb.setTransactionSuccessful()
            result = true
        } catch (e: Exception) {
            Log.e(TAG, "${TAG}.updateRetryCount is Exception => ", e)
            result = false
        } finally {
            nativeDb?.let {
                if (it.inTransaction()) {
                    it.endTransaction()
                }
            }
        }
        return result
    }


    /**
     * Sets status SENT and stamps update_date and sent_date with the same time, using a single
     * UPDATE over all ids.
     */
    suspend fun markAsSent(
        listId: List<Int>
    ): Boolean {
        val methodTag = "updateSentStatus"
        var result = false
        var nativeDb: SQLiteDatabase? = null
        try {
            nativeDb = databaseProvider.getWritableNativeDatabase()
            // Argument order must match the SQL: status, update_date, sent_date, then the ids. For
            // listId [4,7], args becomes ["SENT", t, t, 4, 7] against " AND id IN (?,?)".
            val args = mutableListOf<Any>()
            args.add("SENT")
            val currentMillis = try {
                trueTimeClock.currentTimeMillis()
            } catch (error: Exception) {
                Log.e(TAG, "$methodTag failed to get TrueTime, fallback to System time", error)
                System.currentTimeMillis()
            }
            args.add(currentMillis)
            args.add(currentMillis)

            val filterSql = StringBuilder("")
            filterSql.append(" AND id IN (${listId.joinToString(",") { "?" }})")
            args.addAll(listId)

            nativeDb.beginTransaction()
            val query = """
                UPDATE tracking_event_buffer
                SET 
                    status = ?,
                    update_date = ?,
                    sent_date = ?
                WHERE 1=1 ${filterSql};
            """.trimIndent()
            nativeDb.execSQL(query, args.toTypedArray())
            nativeDb.setTransactionSuccessful()
            result = true
        } catch (e: Exception) {
            Log.e(TAG, "${TAG}.markAsSent is Exception => ", e)
            result = false
        } finally {
            nativeDb?.let {
                if (it.inTransaction()) {
                    it.endTransaction()
                }
            }
        }
        return result
    }


    // Removes sent events and failed events that reached the retry limit.
    suspend fun deleteSentEvents(): Boolean {
        // The retry limit 3 is bound as a parameter. A FAILED row at retry_count 3 or more is
        // removed, while one at 2 stays and is still returned by getPendingEvents. PENDING rows
        // are never deleted, and no timestamp is needed.
        val methodTag = "deleteSentEvents"
        var result = false
        var nativeDb: SQLiteDatabase? = null
        try {
            nativeDb = databaseProvider.getWritableNativeDatabase()

            nativeDb.beginTransaction()
            val query = """
            DELETE FROM tracking_event_buffer
            WHERE status = ? OR (retry_count >= ? AND  status = ?)
        """

            nativeDb.execSQL(
                query,
                arrayOf(
                    "SENT",
                    3,
                    "FAILED",
                )
            )
            nativeDb.setTransactionSuccessful()
            result = true
        } catch (e: Exception) {
            Log.e(TAG, "${TAG}.$methodTag is Exception => ", e)
            result = false
        } finally {
            nativeDb?.let {
                if (it.inTransaction()) {
                    it.endTransaction()
                }
            }
        }
        return result
    }

    companion object {
        /**
         * Prefix for every log message this class writes.
         */
        private const val TAG = "TrackingEventBufferLocalDataSource"
    }
}
