/*
 * Opens the native tracking database. The writable open goes through withRetry so that lock errors
 * are waited out. A DatabaseProvider performs each open, so every attempt asks the helper again.
 * Reads skip the retry, so a lock there reaches the caller at once.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDatabaseLockedException
import android.database.sqlite.SQLiteException
import android.util.Log
import kotlinx.coroutines.delay

class DatabaseManager (

   val helper: DatabaseHelper,

   val nativeHelper: NativeDatabaseHelper

)
{

    suspend fun getWritableNativeDatabase() : SQLiteDatabase {

        Log.i("DatabaseManager","DatabaseManager.getWritableNativeDatabase() start")

        return withRetry(3,3000, DatabaseProvider(this,0)) as SQLiteDatabase
    }

    /** The native database for reading (the buffer's reads). */
    val readableDatabase: SQLiteDatabase
        get() = DatabaseProvider(this, 2)() as SQLiteDatabase

    suspend fun withRetry(

        maxRetries: Int,
        delayMillis: Long,
        block : () -> Any?

    ) : Any? {

        var retry = 0

        while (true) {

            try {

                Log.i("DatabaseManager","DatabaseManager.withRetry() attempt => $retry")

                return block()
            }
            catch (ex: SQLiteDatabaseLockedException) {

                // This catch must stay above the SQLiteException catch, because that exception is
                // its superclass and would otherwise take these errors first.
                Log.e("DatabaseManager","DatabaseManager.withRetry is SQLiteDatabaseLockedException",ex)

                // retry counts failures, so with maxRetries 3 the fourth lock throws: four
                // attempts in total, with three delays between them.
                if (++retry > maxRetries) {

                    throw ex
                }

                delay(delayMillis)
            }
            catch (ex: SQLiteException) {

                Log.e("DatabaseManager","DatabaseManager.withRetry is SQLiteException",ex)

                // Other SQLite errors are retried only when their message contains "locked" or
                // "busy", ignoring case; any other SQLite error is rethrown at once.
                val locked =

                    ex.message?.contains("locked",true) == true ||
                    ex.message?.contains("busy",true) == true

                if (!locked) {

                    throw ex
                }

                if (++retry > maxRetries) {

                    throw ex
                }

                delay(delayMillis)
            }
            catch (ex: Exception) {

                Log.e("DatabaseManager","DatabaseManager.withRetry is Exception",ex)

                throw ex
            }
        }
    }
}
