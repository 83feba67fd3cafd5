/*
 * Opens the native tracking database in write-ahead-log mode with a 3000 ms busy timeout. When the
 * database is first created, it builds the tracking_event_buffer table and an index on its status
 * column.
 */
package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import kotlin.io.use

class NativeDatabaseHelper(

    context: Context?,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int

) : SQLiteOpenHelper(context, name, factory, version) {

    override fun onConfigure(db: SQLiteDatabase) {

        super.onConfigure(db)

        Log.i("NativeDatabaseHelper", "NativeDatabaseHelper.onConfigure() start")

        // This is set in onConfigure, which runs before onCreate and before any transaction, so
        // every connection uses WAL and reads can run alongside a writer.
        db.enableWriteAheadLogging()

        db.rawQuery("PRAGMA busy_timeout=3000", null)
            .use { it.moveToFirst() /* steps the pragma, then closes the cursor */ }
    }

    override fun onCreate(db: SQLiteDatabase) {

        Log.i("NativeDatabaseHelper", "NativeDatabaseHelper.onCreate() start")

        // AUTOINCREMENT stops ids from being reused after rows are deleted. sent_date is the only
        // nullable column, and retry_count starts at 0.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS tracking_event_buffer (
               id INTEGER PRIMARY KEY AUTOINCREMENT,
               rider_id TEXT NOT NULL,
               payload TEXT NOT NULL,
               status TEXT NOT NULL,
               retry_count INTEGER NOT NULL DEFAULT 0,
               create_date INTEGER NOT NULL,
               update_date INTEGER NOT NULL,
               sent_date INTEGER
            )
            """
        )

        db.execSQL(
            """
            CREATE INDEX IF NOT EXISTS idx_tracking_event_buffer_status
               ON tracking_event_buffer(status)
            """
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.i("NativeDatabaseHelper", "NativeDatabaseHelper.onUpgrade() start")
    }
}
