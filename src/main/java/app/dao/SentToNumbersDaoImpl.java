package app.dao;

import app.data.model.KeyToTimeData;

import java.util.Collections;
import java.util.List;

import q1.i_2;
import q1.x_2;

import database2.b_2;

import z1.e_2;

/**
 * Stores one saved_time per saved_key and profile in sentToNumbers. Every write goes through the
 * same b_2.d call with the flags false, true.
 */
public final class SentToNumbersDaoImpl implements RecordDao {
    private final x_2 db;
    private final i_2<KeyToTimeData> insertAdapter;

    public SentToNumbersDaoImpl(x_2 database) {
        this.db = database;
        this.insertAdapter = new i_2<KeyToTimeData>() {

            @Override
            protected String b() {
                // On a key conflict, such as a repeated _id, INSERT OR REPLACE replaces the old
                // row instead of failing. The placeholder positions must follow this column list.
                return "INSERT OR REPLACE INTO `sentToNumbers` (`_id`,`profile_id`,`saved_key`,`saved_time`) VALUES (?,?,?,?)";
            }

            @Override
            protected void a(e_2 statement, KeyToTimeData value) {
                if (value.getId() == null) {
                    statement.c(1);
                } else {
                    statement.a(1, value.getId());
                }
                statement.a(2, value.getProfileId());
                if (value.getSavedKey() == null) {
                    statement.c(3);
                } else {
                    statement.y(3, value.getSavedKey());
                }
                Long _tmp = app.contacts.DateConverter.INSTANCE.toTimestamp(value.getSavedTime());
                if (_tmp == null) {
                    statement.c(4);
                } else {
                    statement.a(4, _tmp);
                }
            }
        };
    }

    @Override
    public long insertRecord(final KeyToTimeData item) {
        return (Long) b_2.d(db, false, true, _connection -> insertAdapter.e(_connection, item));
    }

    @Override
    public void clearAll() {
        final String _sql = "DELETE FROM sentToNumbers";
        b_2.d(db, false, true, _connection -> {
            final e_2 _stmt = _connection.f0(_sql);
            try {
                _stmt.d0();
            } finally {
                _stmt.close();
            }
            return null;
        });
    }

    @Override
    public void deleteById(final long profileId) {
        // This filters on profile_id, not _id, so it removes every row of the given profile.
        final String _sql = "DELETE FROM sentToNumbers WHERE profile_id = ?";
        b_2.d(db, false, true, _connection -> {
            final e_2 _stmt = _connection.f0(_sql);
            try {
                int _argIndex = 1;
                _stmt.a(_argIndex, profileId);
                _stmt.d0();
            } finally {
                _stmt.close();
            }
            return null;
        });
    }

    /**
     * Despite its name, this only reads. It returns saved_time for the key and writes nothing.
     */
    @Override
    public long insertKey(String value) {
        final String _sql = "SELECT saved_time FROM sentToNumbers WHERE saved_key = ?";
        return (Long) b_2.d(db, true, false, _connection -> {
            final e_2 _stmt = _connection.f0(_sql);
            try {
                int _argIndex = 1;
                if (value == null) {
                    _stmt.c(_argIndex);
                } else {
                    _stmt.y(_argIndex, value);
                }
                final long _result;
                // Only the first matching row is read, and without ORDER BY which row comes first
                // is not fixed. When no row matches the result is 0, which cannot be told apart
                // from a stored time of 0.
                if (_stmt.d0()) {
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

    /**
     * Collections.emptyList is shared and immutable, so adding to the result throws
     * UnsupportedOperationException.
     */
    public static List emptyList() {
        return Collections.emptyList() ;
    }
}
