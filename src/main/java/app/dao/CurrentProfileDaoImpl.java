/*
 * Stores and reads the current working profile in the currentWorkingProfile table, using blocking
 * calls that run on the caller's thread. saveProfile upserts a row through a shared insert
 * adapter. getProfile reads only the first row returned, and deleteAll clears the table and
 * reports how many rows went. Writes run in a transaction on a writable connection; the read runs
 * read-only without one.
 */
package app.dao;

import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import app.data.model.CurrentWorkingProfileData;

import java.util.Collections;
import java.util.List;




public final class CurrentProfileDaoImpl implements CurrentProfileDao {
    private final RoomDatabase __db;
    private final EntityInsertAdapter<CurrentWorkingProfileData> __insertionAdapterOfCurrentWorkingProfileData;

    public CurrentProfileDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCurrentWorkingProfileData = new EntityInsertAdapter<CurrentWorkingProfileData>() {
            @Override
            protected String createQuery() {
                // OR REPLACE overwrites a row with the same _id, so saving repeatedly with a fixed
                // id keeps one row for that id; a null id is bound as NULL.
                return "INSERT OR REPLACE INTO `currentWorkingProfile` (`_id`,`current_profile_id`) VALUES (?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, CurrentWorkingProfileData entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId().intValue());
                }
                statement.bindLong(2, entity.getCurrentProfileId());
            }
        };
    }

    @Override // app.dao.CurrentProfileDao
    public void saveProfile(final CurrentWorkingProfileData currentWorkingProfileData) {
        DBUtil.performBlocking(this.__db, false, true, connection -> insertProfile(currentWorkingProfileData, (SQLiteConnection) connection));
    }

    @Override // app.dao.CurrentProfileDao
    public CurrentWorkingProfileData getProfile() {
        final String _sql = "SELECT * FROM currentWorkingProfile";
        // The query has no WHERE or ORDER BY, so if the table holds several rows, the one returned
        // is whichever SQLite yields first.
        return (CurrentWorkingProfileData) DBUtil.performBlocking(this.__db, true, false, connection -> queryProfile(_sql, (SQLiteConnection) connection));
    }

    static CurrentWorkingProfileData queryProfile(String _sql, SQLiteConnection _connection) {
        SQLiteStatement stmt = _connection.prepare(_sql);
        try {
            int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "_id");
            int _columnIndexOfCurrentProfileId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "current_profile_id");
            CurrentWorkingProfileData _result = null;
            // Only the first row is read, and an empty table gives null.
            if (stmt.step()) {
                _result = new CurrentWorkingProfileData(stmt.isNull(_columnIndexOfId) ? null : Integer.valueOf((int) stmt.getLong(_columnIndexOfId)), (int) stmt.getLong(_columnIndexOfCurrentProfileId));
            }
            return _result;
        } finally {
            stmt.close();
        }
    }

    @Override // app.dao.CurrentProfileDao
    public int deleteAll() {
        // Unboxes the Integer count produced by runDeleteAll.
        return ((Integer) DBUtil.performBlocking(this.__db, false, true, connection -> runDeleteAll((SQLiteConnection) connection))).intValue();
    }

    static Integer runDeleteAll(SQLiteConnection _connection) {
        String _sql = "DELETE FROM currentWorkingProfile";
        SQLiteStatement stmt = _connection.prepare(_sql);
        try {
            stmt.step();
            // Reads the connection's change count right after the DELETE: clearing three rows
            // returns 3, and an already empty table returns 0.
            return Integer.valueOf(SQLiteConnectionUtil.getTotalChangedRows(_connection));
        } finally {
            stmt.close();
        }
    }

    private Object insertProfile(CurrentWorkingProfileData currentWorkingProfileData, SQLiteConnection _connection) {
        // Uses insert rather than insertAndReturnId, so the new row id is not kept.
        this.__insertionAdapterOfCurrentWorkingProfileData.insert(_connection, currentWorkingProfileData);
        // This returns null only because the lambda passed to DBUtil.performBlocking must produce a value.
        return null;
    }

    /**
     * Only ints are bound or read here, so no type converters are needed.
     */
    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }
}
