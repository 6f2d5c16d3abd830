package app.dao;

import app.data.model.CurrentWorkingProfileData;

import java.util.Collections;
import java.util.List;

import q1.i_2;
import q1.x_2;

import database2.k_2;
import database2.l_2;

import z1.b_2;
import z1.e_2;

/**
 * Data access for the currentWorkingProfile table, which holds the selected profile id.
 */
public final class CurrentProfileDaoImpl implements CurrentProfileDao {
    private final x_2 __db;
    private final i_2<CurrentWorkingProfileData> __insertionAdapterOfCurrentWorkingProfileData;

    public CurrentProfileDaoImpl(x_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfCurrentWorkingProfileData = new i_2<CurrentWorkingProfileData>() {
            @Override
            protected String b() {
                // INSERT OR REPLACE overwrites the row with the same _id, so saving again with the
                // same id updates it instead of adding a row.
                return "INSERT OR REPLACE INTO `currentWorkingProfile` (`_id`,`current_profile_id`) VALUES (?,?)";
            }

            @Override
            protected void a(e_2 statement, CurrentWorkingProfileData entity) {
                if (entity.getId() == null) {
                    statement.c(1);
                } else {
                    statement.a(1, entity.getId().intValue());
                }
                statement.a(2, entity.getCurrentProfileId());
            }
        };
    }

    @Override // app.dao.CurrentProfileDao
    public void saveProfile(final CurrentWorkingProfileData currentWorkingProfileData) {
        // The insert's return value is discarded; saveProfile returns nothing.
        w1.b_2.d(this.__db, false, true, connection -> insertProfile(currentWorkingProfileData, (b_2) connection));
    }

    @Override // app.dao.CurrentProfileDao
    public CurrentWorkingProfileData getProfile() {
        // There is no WHERE or ORDER BY clause. If several rows exist, SQL does not define which
        // one comes first.
        final String _sql = "SELECT * FROM currentWorkingProfile";
        return (CurrentWorkingProfileData) w1.b_2.d(this.__db, true, false, connection -> queryProfile(_sql, (b_2) connection));
    }

    static CurrentWorkingProfileData queryProfile(String _sql, b_2 _connection) {
        e_2 stmt = _connection.f0(_sql);
        try {
            int _columnIndexOfId = l_2.d(stmt, "_id");
            int _columnIndexOfCurrentProfileId = l_2.d(stmt, "current_profile_id");
            CurrentWorkingProfileData _result = null;
            // Only the first row is read. An empty table yields null.
            if (stmt.d0()) {
                _result = new CurrentWorkingProfileData(stmt.isNull(_columnIndexOfId) ? null : Integer.valueOf((int) stmt.getLong(_columnIndexOfId)), (int) stmt.getLong(_columnIndexOfCurrentProfileId));
            }
            return _result;
        } finally {
            stmt.close();
        }
    }

    @Override // app.dao.CurrentProfileDao
    public int deleteAll() {
        // The unboxing is safe here because runDeleteAll always returns a non-null Integer.
        return ((Integer) w1.b_2.d(this.__db, false, true, connection -> runDeleteAll((b_2) connection))).intValue();
    }

    static Integer runDeleteAll(b_2 _connection) {
        String _sql = "DELETE FROM currentWorkingProfile";
        e_2 stmt = _connection.f0(_sql);
        try {
            stmt.d0();
            return Integer.valueOf(k_2.b(_connection));
        } finally {
            stmt.close();
        }
    }

    private Object insertProfile(CurrentWorkingProfileData currentWorkingProfileData, b_2 _connection) {
        this.__insertionAdapterOfCurrentWorkingProfileData.d(_connection, currentWorkingProfileData);
        // This returns null only because the lambda passed to w1.b_2.d must produce a value.
        return null;
    }

    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }
}
