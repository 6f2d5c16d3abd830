/*
 * Runs Room-style SQLite operations on the block_lists table. It supports an upsert, a bulk delete
 * by _id, a read of every row with a given status_id, and two existence checks, one on phone and
 * one on the start and end range. Each public method wraps a static or private worker in
 * DBUtil.performSuspending, so the work runs on a database connection and the caller gets the
 * coroutine result object instead of a direct value. Writes ask for a writable connection inside a
 * transaction, and reads run read-only without one. Every worker prepares its own statement and
 * closes it in a finally block.
 */
package app.dao;

import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.coroutines.Continuation;
import kotlin.Unit;

import app.data.model.BlockListData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;






/**
 * Implements StatusDao against block_lists, and every insert reuses the one insert adapter built
 * in the constructor.
 */
public final class BlockListDaoImpl implements StatusDao {
    private final RoomDatabase __db;
    /**
     * Holds the upsert statement text and the column binding for BlockListData; it is built once
     * and shared by every insert call.
     */
    private final EntityInsertAdapter<BlockListData> __insertionAdapterOfBlockListData;

    public BlockListDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBlockListData = new EntityInsertAdapter<BlockListData>() {
            @Override
            protected String createQuery() {
                // OR REPLACE means a row whose _id already exists is replaced instead of failing,
                // so inserting an entity with a known id acts as an update.
                return "INSERT OR REPLACE INTO `block_lists` (`_id`,`status_id`,`phone`,`start_range`,`end_range`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, BlockListData entity) {
                // Placeholders are 1-based and follow the column list above: _id, status_id,
                // phone, start_range, end_range. A null id is bound as SQL NULL.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId().intValue());
                }
                // status_id is a primitive int, so it is always bound as a number and never as
                // NULL.
                statement.bindLong(2, entity.getStatusId());
                if (entity.getPhone() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.getPhone());
                }
                if (entity.getStartRange() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, entity.getStartRange());
                }
                if (entity.getEndRange() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, entity.getEndRange());
                }
            }
        };
    }

    @Override // app.dao.StatusDao
    public Object insert(final BlockListData data, Continuation continuation) {
        // insertEntity returns the inserted row id as a Long, and that becomes the suspend result;
        // false and true request a writable connection inside a transaction.
        return DBUtil.performSuspending(this.__db, false, true, connection -> insertEntity(data, (SQLiteConnection) connection), continuation);
    }

    @Override // app.dao.StatusDao
    public Object deleteByIds(final List blockListIds, Continuation continuation) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("DELETE FROM block_lists WHERE _id in (");
        // One ? is appended per list element, so three ids give IN (?,?,?). The count is fixed
        // here while the elements are bound later in runDeleteByIds, so the list must keep its
        // size until the work runs.
        StringUtil.appendPlaceholders(stringBuilder, blockListIds.size());
        stringBuilder.append(")");
        final String sql = stringBuilder.toString();
        return DBUtil.performSuspending(this.__db, false, true, connection -> runDeleteByIds(sql, blockListIds, (SQLiteConnection) connection), continuation);
    }

    /**
     * Binds each element in list order starting at index 1, then steps once to run the delete.
     * Each element must be an Integer or the cast throws ClassCastException. A null element binds
     * NULL, which never equals any _id, so it removes nothing.
     */
    static Unit runDeleteByIds(String _sql, List blockListIds, SQLiteConnection _connection) {
        SQLiteStatement stmt = _connection.prepare(_sql);
        try {
            int _argIndex = 1;
            for (Object _element : blockListIds) {
                Integer _item = (Integer) _element;
                if (_item == null) {
                    stmt.bindNull(_argIndex);
                } else {
                    stmt.bindLong(_argIndex, _item.intValue());
                }
                _argIndex++;
            }
            // A DELETE yields no result rows, so a single step runs it to completion; the step's
            // return value is ignored.
            stmt.step();
            return Unit.INSTANCE;
        } finally {
            stmt.close();
        }
    }

    @Override // app.dao.StatusDao
    public Object deleteById(final int id, Continuation continuation) {
        // Only reads; it deletes nothing. It returns every row whose status_id equals id as a List
        // of BlockListData.
        final String _sql = "SELECT * FROM block_lists WHERE status_id = ?";
        return DBUtil.performSuspending(this.__db, true, false, connection -> queryByStatusId(_sql, id, (SQLiteConnection) connection), continuation);
    }

    static List queryByStatusId(String _sql, int id, SQLiteConnection _connection) {
        SQLiteStatement stmt = _connection.prepare(_sql);
        try {
            stmt.bindLong(1, id);
            // Column positions are looked up by name once before the loop, and a missing column
            // throws instead of reading the wrong slot.
            int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "_id");
            int _columnIndexOfStatusId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "status_id");
            int _columnIndexOfPhone = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "phone");
            int _columnIndexOfStartRange = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "start_range");
            int _columnIndexOfEndRange = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "end_range");
            List<BlockListData> _result = new ArrayList<>();
            while (stmt.step()) {
                // Nullable columns are tested with isNull first so that SQL NULL becomes a Java
                // null rather than 0 or empty text; status_id is read as a long and narrowed to
                // int.
                BlockListData _item = new BlockListData(stmt.isNull(_columnIndexOfId) ? null : Integer.valueOf((int) stmt.getLong(_columnIndexOfId)), (int) stmt.getLong(_columnIndexOfStatusId), stmt.isNull(_columnIndexOfPhone) ? null : stmt.getText(_columnIndexOfPhone), stmt.isNull(_columnIndexOfStartRange) ? null : stmt.getText(_columnIndexOfStartRange), stmt.isNull(_columnIndexOfEndRange) ? null : stmt.getText(_columnIndexOfEndRange));
                _result.add(_item);
            }
            // When no rows match, the result is an empty list, not null.
            return _result;
        } finally {
            stmt.close();
        }
    }

    @Override // app.dao.StatusDao
    public Object updateName(final int statusId, final String phoneNumber, Continuation continuation) {
        // Returns an existence check rather than changing anything: the result is true when some
        // row has both this status_id and this phone.
        final String _sql = "SELECT EXISTS(SELECT * FROM block_lists WHERE status_id = ? AND phone = ?)";
        return DBUtil.performSuspending(this.__db, true, false, connection -> queryPhoneExists(_sql, statusId, phoneNumber, (SQLiteConnection) connection), continuation);
    }

    /**
     * EXISTS yields one row holding 0 or 1, which is turned into false or true; the result stays
     * null only if no row comes back or the value is NULL. A null phoneNumber binds NULL, and
     * phone = NULL is never true in SQL, so the answer is false even for rows with a NULL phone.
     */
    static Boolean queryPhoneExists(String _sql, int statusId, String phoneNumber, SQLiteConnection _connection) {
        SQLiteStatement stmt = _connection.prepare(_sql);
        try {
            stmt.bindLong(1, statusId);
            if (phoneNumber == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindText(2, phoneNumber);
            }
            Boolean _result = null;
            if (stmt.step()) {
                Integer _tmp = stmt.isNull(0) ? null : Integer.valueOf((int) stmt.getLong(0));
                if (_tmp != null) {
                    _result = Boolean.valueOf(_tmp.intValue() != 0);
                }
            }
            return _result;
        } finally {
            stmt.close();
        }
    }

    @Override // app.dao.StatusDao
    public Object updateStatus(final int statusId, final String startRange, final String endRange, Continuation continuation) {
        // Like the phone check, but both start_range and end_range must equal the given values; a
        // null in either argument makes the match fail and gives false.
        final String _sql = "SELECT EXISTS(SELECT * FROM block_lists WHERE status_id = ? AND start_range = ? AND end_range = ?)";
        return DBUtil.performSuspending(this.__db, true, false, connection -> queryRangeExists(_sql, statusId, startRange, endRange, (SQLiteConnection) connection), continuation);
    }

    static Boolean queryRangeExists(String _sql, int statusId, String startRange, String endRange, SQLiteConnection _connection) {
        SQLiteStatement stmt = _connection.prepare(_sql);
        try {
            stmt.bindLong(1, statusId);
            if (startRange == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindText(2, startRange);
            }
            if (endRange == null) {
                stmt.bindNull(3);
            } else {
                stmt.bindText(3, endRange);
            }
            Boolean _result = null;
            if (stmt.step()) {
                Integer _tmp = stmt.isNull(0) ? null : Integer.valueOf((int) stmt.getLong(0));
                if (_tmp != null) {
                    _result = Boolean.valueOf(_tmp.intValue() != 0);
                }
            }
            return _result;
        } finally {
            stmt.close();
        }
    }

    private Long insertEntity(BlockListData blockListData, SQLiteConnection _connection) {
        // insertAndReturnId returns the id of the row that was written, whether it was new or
        // replaced an existing one.
        return this.__insertionAdapterOfBlockListData.insertAndReturnId(_connection, blockListData);
    }

    /**
     * The queries here bind only ints and strings, so no type converters are required and the list
     * is empty.
     */
    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }
}
