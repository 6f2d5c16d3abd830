/*
 * Writes LogsData rows into the logs table with an upserting insert adapter and exposes the stored
 * date and text through a Cursor from RoomDatabase.query.
 */
package app.dao;

import androidx.room.util.DBUtil;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.SQLiteStatement;

import android.database.Cursor;

import app.data.model.LogsData;

import java.util.Collections;
import java.util.List;




public final class LogDaoImpl implements LogDao {
    private final RoomDatabase db;
    private final EntityInsertAdapter<LogsData> insertAdapter;

    public LogDaoImpl(RoomDatabase database) {
        this.db = database;
        this.insertAdapter = new EntityInsertAdapter<LogsData>() {

            @Override
            protected String createQuery() {
                // OR REPLACE overwrites a row whose _id already exists instead of failing on the
                // key.
                return "INSERT OR REPLACE INTO `logs` (`_id`,`date`,`logs`) VALUES (?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, LogsData value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
                final Long _tmp = app.contacts.DateConverter.INSTANCE.toTimestamp(value.getDate());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, _tmp);
                }
                // A null log text is stored as NULL rather than as an empty string.
                if (value.getLogs() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, value.getLogs());
                }
            }
        };
    }

    @Override
    public long insert(final LogsData item) {
        // Blocks until the write completes and returns the row id from insertAndReturnId.
        return (Long) DBUtil.performBlocking(db, false, true, _connection -> this.insertAdapter.insertAndReturnId(_connection, item));
    }

    @Override
    public Cursor getLogsCursor() {
        // Selects only date and logs, so the returned cursor carries no _id column; rows come in
        // no declared order.
        final String _sql = "SELECT date, logs FROM logs";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The Cursor is handed to the caller, who must close it; the query has zero bind
        // arguments, matching the acquire count of 0.
        return db.query(_statement);
    }

    public static List emptyList() {
        return Collections.emptyList() ;
    }
}
