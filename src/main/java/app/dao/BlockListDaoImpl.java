package app.dao;

import app.data.model.BlockListData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import j8.u_2;

import n8.f_2;

import q1.i_2;
import q1.x_2;

import database2.l_2;
import database2.p_2;

import z1.b_2;
import z1.e_2;

/**
 * Data access for the block_lists table. Several method names do not match their SQL, so read each
 * query before relying on a name.
 */
public final class BlockListDaoImpl implements BlockListDao {
    private final x_2 __db;
    private final i_2<BlockListData> __insertionAdapterOfBlockListData;

    public BlockListDaoImpl(x_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfBlockListData = new i_2<BlockListData>() {
            @Override
            protected String b() {
                // INSERT OR REPLACE means a row with an existing _id is overwritten rather than
                // rejected. The bind positions in a() must follow this column list exactly.
                return "INSERT OR REPLACE INTO `block_lists` (`_id`,`status_id`,`phone`,`start_range`,`end_range`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void a(e_2 statement, BlockListData entity) {
                // Positions 1 to 5 are _id, status_id, phone, start_range and end_range. Adding or
                // reordering a column means changing both methods. statusId is a primitive, so it
                // never takes the null branch.
                if (entity.getId() == null) {
                    statement.c(1);
                } else {
                    statement.a(1, entity.getId().intValue());
                }
                statement.a(2, entity.getStatusId());
                if (entity.getPhone() == null) {
                    statement.c(3);
                } else {
                    statement.y(3, entity.getPhone());
                }
                if (entity.getStartRange() == null) {
                    statement.c(4);
                } else {
                    statement.y(4, entity.getStartRange());
                }
                if (entity.getEndRange() == null) {
                    statement.c(5);
                } else {
                    statement.y(5, entity.getEndRange());
                }
            }
        };
    }

    @Override // app.dao.BlockListDao
    public Object insert(final BlockListData data, f_2 continuation) {
        // The value this insert produces is the Long returned by insertEntity.
        return w1.b_2.e(this.__db, false, true, connection -> insertEntity(data, (b_2) connection), continuation);
    }

    @Override // app.dao.BlockListDao
    public Object deleteByIds(final List blockListIds, f_2 continuation) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("DELETE FROM block_lists WHERE _id in (");
        // The number of placeholders is fixed here from blockListIds.size(). runDeleteByIds must
        // bind exactly that many values, in iteration order.
        p_2.a(stringBuilder, blockListIds.size());
        stringBuilder.append(")");
        final String sql = stringBuilder.toString();
        // The list is captured by reference. Its size must not change between building sql and
        // running the lambda, or the placeholders and bindings disagree.
        return w1.b_2.e(this.__db, false, true, connection -> runDeleteByIds(sql, blockListIds, (b_2) connection), continuation);
    }

    static u_2 runDeleteByIds(String _sql, List blockListIds, b_2 _connection) {
        e_2 stmt = _connection.f0(_sql);
        try {
            // Bind positions are 1-based, so the first id goes to position 1.
            int _argIndex = 1;
            for (Object _element : blockListIds) {
                // The list is raw. Any element that is not an Integer or null throws
                // ClassCastException here.
                Integer _item = (Integer) _element;
                if (_item == null) {
                    stmt.c(_argIndex);
                } else {
                    stmt.a(_argIndex, _item.intValue());
                }
                _argIndex++;
            }
            stmt.d0();
            return u_2.a;
        } finally {
            stmt.close();
        }
    }

    @Override // app.dao.BlockListDao
    public Object deleteById(final int id, f_2 continuation) {
        // This selects the rows whose status_id equals id and returns them. Nothing is deleted.
        final String _sql = "SELECT * FROM block_lists WHERE status_id = ?";
        return w1.b_2.e(this.__db, true, false, connection -> queryByStatusId(_sql, id, (b_2) connection), continuation);
    }

    static List queryByStatusId(String _sql, int id, b_2 _connection) {
        e_2 stmt = _connection.f0(_sql);
        try {
            stmt.a(1, id);
            // Columns are looked up by name, so the column order of SELECT * does not matter.
            int _columnIndexOfId = l_2.d(stmt, "_id");
            int _columnIndexOfStatusId = l_2.d(stmt, "status_id");
            int _columnIndexOfPhone = l_2.d(stmt, "phone");
            int _columnIndexOfStartRange = l_2.d(stmt, "start_range");
            int _columnIndexOfEndRange = l_2.d(stmt, "end_range");
            List<BlockListData> _result = new ArrayList<>();
            // If no rows match, the result is an empty list, never null.
            while (stmt.d0()) {
                // The (int) cast keeps only the low 32 bits. A stored 4294967297 reads as 1.
                BlockListData _item = new BlockListData(stmt.isNull(_columnIndexOfId) ? null : Integer.valueOf((int) stmt.getLong(_columnIndexOfId)), (int) stmt.getLong(_columnIndexOfStatusId), stmt.isNull(_columnIndexOfPhone) ? null : stmt.P(_columnIndexOfPhone), stmt.isNull(_columnIndexOfStartRange) ? null : stmt.P(_columnIndexOfStartRange), stmt.isNull(_columnIndexOfEndRange) ? null : stmt.P(_columnIndexOfEndRange));
                _result.add(_item);
            }
            return _result;
        } finally {
            stmt.close();
        }
    }

    @Override // app.dao.BlockListDao
    public Object updateName(final int statusId, final String phoneNumber, f_2 continuation) {
        // This checks whether a phone exists under a status and returns a Boolean. Nothing is
        // updated.
        final String _sql = "SELECT EXISTS(SELECT * FROM block_lists WHERE status_id = ? AND phone = ?)";
        return w1.b_2.e(this.__db, true, false, connection -> queryPhoneExists(_sql, statusId, phoneNumber, (b_2) connection), continuation);
    }

    static Boolean queryPhoneExists(String _sql, int statusId, String phoneNumber, b_2 _connection) {
        e_2 stmt = _connection.f0(_sql);
        try {
            stmt.a(1, statusId);
            if (phoneNumber == null) {
                stmt.c(2);
            } else {
                stmt.y(2, phoneNumber);
            }
            // The result stays null only if no row comes back or the EXISTS column is NULL. Any
            // non-zero value gives TRUE.
            Boolean _result = null;
            if (stmt.d0()) {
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

    @Override // app.dao.BlockListDao
    public Object updateStatus(final int statusId, final String startRange, final String endRange, f_2 continuation) {
        // This is an exact string match on both bounds, not containment. A stored range "100" to
        // "299" does not match a query for "100" to "200".
        final String _sql = "SELECT EXISTS(SELECT * FROM block_lists WHERE status_id = ? AND start_range = ? AND end_range = ?)";
        return w1.b_2.e(this.__db, true, false, connection -> queryRangeExists(_sql, statusId, startRange, endRange, (b_2) connection), continuation);
    }

    static Boolean queryRangeExists(String _sql, int statusId, String startRange, String endRange, b_2 _connection) {
        e_2 stmt = _connection.f0(_sql);
        try {
            stmt.a(1, statusId);
            if (startRange == null) {
                stmt.c(2);
            } else {
                stmt.y(2, startRange);
            }
            if (endRange == null) {
                stmt.c(3);
            } else {
                stmt.y(3, endRange);
            }
            Boolean _result = null;
            if (stmt.d0()) {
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

    private Long insertEntity(BlockListData blockListData, b_2 _connection) {
        return this.__insertionAdapterOfBlockListData.e(_connection, blockListData);
    }

    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }
}
