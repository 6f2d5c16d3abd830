package app.dao;

import android.database.Cursor;

import app.data.model.LogsData;

import java.util.Collections;
import java.util.List;

import q1.e0_2;
import q1.i_2;
import q1.x_2;

import database2.b_2;

import z1.e_2;

/**
 * Stores log rows with a date and text in the logs table.
 */
public final class LogDaoImpl implements LogDao {
    private final x_2 db;
    private final i_2<LogsData> insertAdapter;

    public LogDaoImpl(x_2 database) {
        this.db = database;
        this.insertAdapter = new i_2<LogsData>() {

            @Override
            protected String b() {
                // On a key conflict, such as a repeated _id, INSERT OR REPLACE replaces the old
                // row instead of failing.
                return "INSERT OR REPLACE INTO `logs` (`_id`,`date`,`logs`) VALUES (?,?,?)";
            }

            @Override
            protected void a(e_2 statement, LogsData value) {
                if (value.getId() == null) {
                    statement.c(1);
                } else {
                    statement.a(1, value.getId());
                }
                final Long _tmp = app.contacts.DateConverter.INSTANCE.toTimestamp(value.getDate());
                if (_tmp == null) {
                    statement.c(2);
                } else {
                    statement.a(2, _tmp);
                }
                if (value.getLogs() == null) {
                    statement.c(3);
                } else {
                    statement.y(3, value.getLogs());
                }
            }
        };
    }

    @Override
    public long insert(final LogsData item) {
        return (Long) b_2.d(db, false, true, _connection -> this.insertAdapter.e(_connection, item));
    }

    /**
     * The Cursor is returned open and is not closed here, so the caller owns it and must close it.
     * Only date and logs are selected with no _id column, so adapters that need _id cannot use it
     * directly. Without ORDER BY the row order is not fixed.
     */
    @Override
    public Cursor getLogsCursor() {
        final String _sql = "SELECT date, logs FROM logs";
        final e0_2 _statement = e0_2.f(_sql, 0);
        return db.Q(_statement);
    }

    /**
     * This is an immutable shared list; adding to it throws UnsupportedOperationException.
     */
    public static List emptyList() {
        return Collections.emptyList() ;
    }
}
