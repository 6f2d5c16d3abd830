package app.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Room needs a registered path from 55 to 56 even without changes.
 */
val migration55To56: Migration = object : Migration(55, 56) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // No schema changes between these versions.
    }
}
