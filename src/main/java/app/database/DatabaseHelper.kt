/*
 * Opens the app's key/value settings database: every connection gets a 3000 ms busy timeout before
 * use, and a new database gets the config table, where the primary key allows at most one value
 * per key.
 */
package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import kotlin.io.use

class DatabaseHelper(

    context: Context?,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int

) : SQLiteOpenHelper(context, name, factory, version) {

    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)

        Log.i("DatabaseHelper","DatabaseHelper.onConfigure() start")

        db.rawQuery("PRAGMA busy_timeout=3000", null)
            .use { it.moveToFirst() }
    }

    override fun onCreate(db: SQLiteDatabase) {

        Log.i("DatabaseHelper","DatabaseHelper.onCreate() start")

        // Key/value settings shared with the Flutter side: tokens, FCMToken
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS config (
               configuration_key TEXT PRIMARY KEY,
               configuration_value TEXT NOT NULL
            )
            """
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

        Log.i("DatabaseHelper","DatabaseHelper.onUpgrade() start")
    }
}
