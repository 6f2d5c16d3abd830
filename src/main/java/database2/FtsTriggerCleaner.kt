/*
 * Drops every trigger whose name starts with room_fts_content_sync_, reading all trigger names
 * from sqlite_master first.
 */
package database2

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

@Suppress("unused")
internal object FtsTriggerCleaner {
    fun dropFtsSyncTriggers(connection: SQLiteConnection) {
        // Names are collected first so the SELECT statement is closed before any DROP runs.
        val existingTriggers = buildList {
            connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { stmt ->
                while (stmt.step()) {
                    add(stmt.getText(0))
                }
            }
        }
        existingTriggers.forEach { triggerName ->
            if (triggerName.startsWith( "room_fts_content_sync_")) {
                connection.execSQL("DROP TRIGGER IF EXISTS $triggerName")
            }
        }
    }
}
