/*
 * Reads and writes the config key/value rows, obtaining the database through
 * DatabaseManager.withRetry before every statement. Lookups map each cursor row to a
 * LocalConfigurationResponse; a save writes all pairs in one transaction, so a failure leaves none
 * of them stored.
 */
package app.localdata

import android.util.Log
import app.database.DatabaseManager
import app.database.DatabaseProvider
import android.database.sqlite.SQLiteDatabase
import th.co.solbevia.lastmile.data.model.response.LocalConfigurationResponse

/**
 * Key/value rows of the config table in `<package>.db` (tokens, FCMToken), shared with the Flutter
 * side. Reads go through the helper's readable database, writes through its writable one.
 */
class ConfigLocalDataSource(
    private val databaseManager: DatabaseManager
) {

    suspend fun getLocalConfiguration(key: String): LocalConfigurationResponse? =
        query("SELECT configuration_key, configuration_value FROM config WHERE configuration_key = ?", arrayOf(key))
            .firstOrNull()

    suspend fun getAllConfigurations(): List<LocalConfigurationResponse> =
        query("SELECT configuration_key, configuration_value FROM config", null)

    /** Inserts or replaces each pair in one transaction; false when it failed. */
    suspend fun saveConfigurations(configurations: List<Pair<String, String>>): Boolean {
        // Stays null when opening the database throws, so finally then has nothing to end.
        var db: SQLiteDatabase? = null
        return try {
            db = databaseManager.withRetry(3, 3000, DatabaseProvider(databaseManager, 3)) as SQLiteDatabase
            db.beginTransaction()
            // An empty list commits a transaction with no rows and still returns true.
            for ((key, value) in configurations) {
                // INSERT OR REPLACE overwrites a key already stored; a key repeated in the list
                // keeps its last value.
                db.execSQL(
                    "INSERT OR REPLACE INTO config (configuration_key, configuration_value) VALUES (?, ?)",
                    arrayOf(key, value)
                )
            }
            // Without this mark endTransaction rolls back, which is what happens when any execSQL
            // throws.
            db.setTransactionSuccessful()
            true
        } catch (e: Exception) {
            Log.e(TAG, "saveConfigurations is Exception => ", e)
            false
        } finally {
            // inTransaction covers beginTransaction itself throwing, when there is no transaction
            // to end.
            db?.let { if (it.inTransaction()) it.endTransaction() }
        }
    }

    private suspend fun query(sql: String, args: Array<String>?): List<LocalConfigurationResponse> {
        val db = databaseManager.withRetry(3, 3000, DatabaseProvider(databaseManager, 1)) as SQLiteDatabase
        return db.rawQuery(sql, args).use { cursor ->
            val rows = mutableListOf<LocalConfigurationResponse>()
            while (cursor.moveToNext()) {
                // Column 0 is the key and 1 the value, in the SELECT's order.
                rows.add(LocalConfigurationResponse(cursor.getString(0), cursor.getString(1)))
            }
            rows
        }
    }

    companion object {
        private const val TAG = "ConfigLocalDataSource"
    }
}
