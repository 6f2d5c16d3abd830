/*
 * Declares appending one log entry and reading every entry back through a raw Cursor.
 */
package app.dao;

import android.database.Cursor;

import app.data.model.LogsData;

public interface LogDao {
    long insert(LogsData logsData);

    Cursor getLogsCursor();
}
