/*
 * Base for a schema migration from startVersion to endVersion, in which subclasses implement
 * migrate on a SupportSQLiteDatabase.
 */
package database

import androidx.room.driver.SupportSQLiteConnection
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase

abstract class DatabaseMigration (
  val startVersion: Int,
  val endVersion: Int
) {
  abstract fun migrate(db: SupportSQLiteDatabase)

  /**
   * Only SupportSQLiteConnection instances are forwarded, and any other connection throws unless a
   * subclass overrides this.
   */
  open fun migrateConnection(connection: SQLiteConnection) {
    if (connection is SupportSQLiteConnection) {
      migrate(connection.db)
    } else {
      throw NotImplementedError("Migration functionality with a provided SQLiteDriver " +
        "requires overriding the migrate(SQLiteConnection) function.")
    }
  }
}
