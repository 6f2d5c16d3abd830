/*
 * Keeps KeyToTimeData rows of profile id, text key and saved time in sentToNumbers. insertRecord
 * upserts one row, clearAll and deleteById remove all rows or the rows of one profile, and
 * insertKey reads back the saved_time stored for a key. Every call blocks the caller inside
 * DBUtil.performBlocking and closes its statement in a finally block.
 */
package app.dao;

import androidx.room.util.DBUtil;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import app.data.model.KeyToTimeData;

import java.util.Collections;
import java.util.List;




/**
 * Stores one saved_time per saved_key and profile in sentToNumbers. Every write goes through the
 * same SQLiteConnection.d call with the flags false, true.
 */
public final class SentToNumbersDaoImpl implements RecordDao {
    private final RoomDatabase db;
    private final EntityInsertAdapter<KeyToTimeData> insertAdapter;

    public SentToNumbersDaoImpl(RoomDatabase database) {
        this.db = database;
        this.insertAdapter = new EntityInsertAdapter<KeyToTimeData>() {

            @Override
            protected String createQuery() {
                // OR REPLACE overwrites any row that conflicts on a key constraint instead of
                // failing, so inserting the same _id again updates it.
                return "INSERT OR REPLACE INTO `sentToNumbers` (`_id`,`profile_id`,`saved_key`,`saved_time`) VALUES (?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, KeyToTimeData value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
                statement.bindLong(2, value.getProfileId());
                if (value.getSavedKey() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, value.getSavedKey());
                }
                // saved_time goes through DateConverter.toTimestamp, and a null result is stored
                // as NULL.
                Long _tmp = app.contacts.DateConverter.INSTANCE.toTimestamp(value.getSavedTime());
                if (_tmp == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, _tmp);
                }
            }
        };
    }

    @Override
    public long insertRecord(final KeyToTimeData item) {
        return (Long) DBUtil.performBlocking(db, false, true, _connection -> insertAdapter.insertAndReturnId(_connection, item));
    }

    @Override
    public void clearAll() {
        final String _sql = "DELETE FROM sentToNumbers";
        DBUtil.performBlocking(db, false, true, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return null;
        });
    }

    @Override
    public void deleteById(final long profileId) {
        final String _sql = "DELETE FROM sentToNumbers WHERE profile_id = ?";
        DBUtil.performBlocking(db, false, true, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, profileId);
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return null;
        });
    }

    /**
     * Reads rather than writes: returns the saved_time of the first row whose saved_key equals
     * value, across all profiles, or 0 when none matches. With no ORDER BY, which row wins when
     * several profiles share a key is not defined.
     */
    @Override
    public long insertKey(String value) {
        final String _sql = "SELECT saved_time FROM sentToNumbers WHERE saved_key = ?";
        return (Long) DBUtil.performBlocking(db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // A null key binds NULL, and saved_key = NULL is never true in SQL, so a null key
                // always yields 0.
                if (value == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, value);
                }
                final long _result;
                if (_stmt.step()) {
                    // saved_time is returned as the raw stored long and is not turned back into a
                    // Date; a NULL saved_time also reads as 0.
                    _result = (_stmt.getLong(0));
                } else {
                    _result = 0;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    public static List emptyList() {
        return Collections.emptyList() ;
    }
}
