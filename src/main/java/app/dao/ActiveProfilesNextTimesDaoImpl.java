/*
 * Persists ActiveProfilesNextTimeData in the activeProfilesNextTimes table through Room. Inserts
 * go through a prepared EntityInsertAdapter, while the two deletes and the full read use
 * hand-written SQL. Every method runs synchronously inside DBUtil.performBlocking, prepares its
 * statement on the supplied connection and closes it in a finally block. Date fields cross the
 * boundary as Long values through DateConverter, using toTimestamp on write and fromTimestamp on
 * read.
 */
package app.dao;

import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import app.data.model.ActiveProfilesNextTimeData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;




/**
 * Stores the next on and off times per profile in activeProfilesNextTimes. All writes use the
 * SQLiteConnection.d flags false, true and reads use true, false.
 */
public final class ActiveProfilesNextTimesDaoImpl implements ActiveProfilesNextTimesDao {
    private final RoomDatabase db;
    /**
     * Built once in the constructor and reused by every insert call; it owns the INSERT text and
     * maps the five entity fields onto its placeholders.
     */
    private final EntityInsertAdapter<ActiveProfilesNextTimeData> insertAdapter;

    public ActiveProfilesNextTimesDaoImpl(RoomDatabase database) {
        this.db = database;
        this.insertAdapter = new EntityInsertAdapter<ActiveProfilesNextTimeData>() {

            @Override
            protected String createQuery() {
                // OR REPLACE means an item whose _id matches an existing row overwrites that row
                // instead of failing on the key, so insert also serves as an update.
                return "INSERT OR REPLACE INTO `activeProfilesNextTimes` (`_id`,`time_on`,`time_off`,`current_profile_id`,`repeated`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, ActiveProfilesNextTimeData value) {
                // A null id is bound as SQL NULL rather than as a number, so the entity's missing
                // id never reaches the table as 0.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
                // A null converter result is bound as NULL, so time_on and time_off can be empty
                // in stored rows; getAll reads them back through matching null checks.
                final Long _tmp = app.contacts.DateConverter.INSTANCE.toTimestamp(value.getTimeOn());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, _tmp);
                }
                final Long _tmp_1 = app.contacts.DateConverter.INSTANCE.toTimestamp(value.getTimeOff());
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, _tmp_1);
                }
                // These two columns are bound with no null branch, unlike _id and the two times.
                statement.bindLong(4, value.getCurrentProfileId());
                statement.bindLong(5, value.getRepeated());
            }
        };
    }

    @Override
    public long insert(final ActiveProfilesNextTimeData item) {
        // Returns the row id that insertAndReturnId reports for the inserted or replacing row.
        return (Long) DBUtil.performBlocking(db, false, true, _connection -> this.insertAdapter.insertAndReturnId(_connection, item));
    }

    @Override
    public void clear() {
        final String _sql = "DELETE FROM activeProfilesNextTimes";
        DBUtil.performBlocking(db, false, true, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            // The finally block closes the statement even if step throws, so a failed delete does
            // not leave it open.
            try {
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return null;
        });
    }

    @Override
    public void deleteByProfileId(final long currentProfileId) {
        // One placeholder is bound to the profile id; if no row matches, the delete changes
        // nothing and raises no error.
        final String _sql = "DELETE FROM activeProfilesNextTimes WHERE current_profile_id = ?";
        DBUtil.performBlocking(db, false, true, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, currentProfileId);
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return null;
        });
    }

    @Override
    public List getAll() {
        final String _sql = "SELECT * FROM activeProfilesNextTimes";
        // Returns a raw List of ActiveProfilesNextTimeData in whatever order SQLite yields, since
        // there is no ORDER BY; an empty table gives an empty ArrayList, not null.
        return (List) DBUtil.performBlocking(db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // Indexes are resolved by name once before the loop; getColumnIndexOrThrow fails
                // fast if a column is missing from the result.
                final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "_id");
                final int _cursorIndexOfTimeOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time_on");
                final int _cursorIndexOfTimeOff = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time_off");
                final int _cursorIndexOfCurrentProfileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "current_profile_id");
                final int _cursorIndexOfRepeated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repeated");
                final List _result = new ArrayList();
                while (_stmt.step()) {
                    final ActiveProfilesNextTimeData _item;
                    final Integer _tmpId;
                    if (_stmt.isNull(_cursorIndexOfId)) {
                        _tmpId = null;
                    } else {
                        // _id is read as a long and cast to int, so a value beyond int range would
                        // wrap, e.g. 2147483648 becomes -2147483648.
                        _tmpId = (int) _stmt.getLong(_cursorIndexOfId);
                    }
                    final Date _tmpTimeOn;
                    final Long _tmp;
                    if (_stmt.isNull(_cursorIndexOfTimeOn)) {
                        _tmp = null;
                    } else {
                        _tmp = _stmt.getLong(_cursorIndexOfTimeOn);
                    }
                    _tmpTimeOn = app.contacts.DateConverter.INSTANCE.fromTimestamp(_tmp);
                    final Date _tmpTimeOff;
                    final Long _tmp_1;
                    if (_stmt.isNull(_cursorIndexOfTimeOff)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _stmt.getLong(_cursorIndexOfTimeOff);
                    }
                    _tmpTimeOff = app.contacts.DateConverter.INSTANCE.fromTimestamp(_tmp_1);
                    final int _tmpCurrentProfileId;
                    // There is no isNull check here: a NULL in current_profile_id or repeated is
                    // read by SQLite's integer accessor as 0.
                    _tmpCurrentProfileId = (int) _stmt.getLong(_cursorIndexOfCurrentProfileId);
                    final int _tmpRepeated;
                    _tmpRepeated = (int) _stmt.getLong(_cursorIndexOfRepeated);
                    _item = new ActiveProfilesNextTimeData(_tmpId, _tmpTimeOn, _tmpTimeOff, _tmpCurrentProfileId, _tmpRepeated);
                    _result.add(_item);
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
