/*
 * Adds two columns when upgrading from version 58 to 59, one to statuses and one to
 * sending_mms_v2.
 */
package app.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal object Migration58To59 {

    private fun addRespondToCallsColumn(database: SupportSQLiteDatabase) {
        // A failing ALTER here is only logged, so the next step still runs; existing statuses rows
        // get the default 1.
        try {
            database.execSQL("ALTER TABLE statuses ADD COLUMN respond_to_calls INTEGER NOT NULL DEFAULT 1")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun addMultipartSentColumn(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE sending_mms_v2 ADD COLUMN multipart_sent VARCHAR")
    }

    val migration58To59 = object : Migration(58, 59) {
        override fun migrate(database: SupportSQLiteDatabase) {
            addRespondToCallsColumn(database)
            addMultipartSentColumn(database)
        }
    }
}
