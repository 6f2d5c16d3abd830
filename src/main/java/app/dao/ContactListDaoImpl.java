package app.dao;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.data.model.ContactListsData;
import app.data.model.ContactListsDetails;
import app.data.model.MessageData;

import j8.u_2;

import n8.f_2;

import q1.i_2;
import q1.x_2;

import database2.l_2;
import database2.p_2;

import z1.b_2;
import z1.e_2;

/**
 * Data access for contact_lists_2, including loading each contact row together with its message
 * from the messages table.
 */
public final class ContactListDaoImpl implements ContactListDao {
    private final x_2 __db;
    private final i_2<ContactListsData> __insertionAdapterOfContactListsData;

    public ContactListDaoImpl(x_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfContactListsData = new i_2<ContactListsData>() {
            @Override
            protected String b() {
                // INSERT OR REPLACE overwrites a row with the same _id. Positions 1 to 7 follow
                // this column list and must stay aligned with a().
                return "INSERT OR REPLACE INTO `contact_lists_2` (`_id`,`status_id`,`type`,`lookup`,`contact_id`,`display_name`,`message_id`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            protected void a(e_2 statement, ContactListsData entity) {
                if (entity.getId() == null) {
                    statement.c(1);
                } else {
                    statement.a(1, entity.getId().intValue());
                }
                statement.a(2, entity.getStatusId());
                statement.a(3, entity.getType());
                if (entity.getLookup() == null) {
                    statement.c(4);
                } else {
                    statement.y(4, entity.getLookup());
                }
                statement.a(5, entity.getContactId());
                if (entity.getDisplayName() == null) {
                    statement.c(6);
                } else {
                    statement.y(6, entity.getDisplayName());
                }
                // message_id is the key later used to join each row to messages._id in
                // queryContactsWithMessages.
                statement.a(7, entity.getMessageId());
            }
        };
    }

    @Override // app.dao.ContactListDao
    public Object insert(final ContactListsData contactList, f_2 continuation) {
        return w1.b_2.e(this.__db, false, true, connection -> insertEntity(contactList, (b_2) connection), continuation);
    }

    @Override // app.dao.ContactListDao
    public Object deleteByIds(final List idArray, f_2 continuation) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("DELETE FROM contact_lists_2 WHERE _id in(");
        // The placeholder count comes from idArray.size(). runDeleteByIds binds exactly that many
        // values, in iteration order.
        p_2.a(stringBuilder, idArray.size());
        stringBuilder.append(")");
        final String sql = stringBuilder.toString();
        return w1.b_2.e(this.__db, false, true, connection -> runDeleteByIds(sql, idArray, (b_2) connection), continuation);
    }

    static u_2 runDeleteByIds(String _sql, List idArray, b_2 _connection) {
        e_2 stmt = _connection.f0(_sql);
        try {
            int _argIndex = 1;
            for (Object _element : idArray) {
                // Every element must be an Integer or null. Anything else throws
                // ClassCastException.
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

    @Override // app.dao.ContactListDao
    public Object getByStatusAndType(final int statusId, final int type, f_2 continuation) {
        return w1.b_2.e(this.__db, true, true, connection -> queryContactsWithMessages(statusId, type, (b_2) connection), continuation);
    }

    @Override // app.dao.ContactListDao
    public Object existsByLookup(final String lookupKey, final int statusId, final int type, f_2 continuation) {
        // Argument order is lookup, status_id, type, matching the parameters of queryLookupExists.
        final String _sql = "SELECT EXISTS(SELECT * FROM contact_lists_2 WHERE lookup = ? AND status_id = ? AND type = ?)";
        return w1.b_2.e(this.__db, true, false, connection -> queryLookupExists(_sql, lookupKey, statusId, type, (b_2) connection), continuation);
    }

    static Boolean queryLookupExists(String _sql, String lookupKey, int statusId, int type, b_2 _connection) {
        e_2 stmt = _connection.f0(_sql);
        try {
            if (lookupKey == null) {
                stmt.c(1);
            } else {
                stmt.y(1, lookupKey);
            }
            stmt.a(2, statusId);
            stmt.a(3, type);
            // The result is null only if no row or a NULL column comes back. Otherwise non-zero
            // gives TRUE.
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

    private Long insertEntity(ContactListsData contactListsData, b_2 _connection) {
        return this.__insertionAdapterOfContactListsData.e(_connection, contactListsData);
    }

    /**
     * This fills the values of map in place for the keys it already holds. Keys with no matching
     * message keep their current value.
     */
    private static void fillMessageMap(b_2 _connection, LongSparseArray<MessageData> map) {
        int _limit;
        if (map.i()) {
            return;
        }
        // Larger key sets are fetched in chunks by the helper
        if (map.o() > 999) {
            w1.i_2.a(map, false, innerMap -> fetchMessages(_connection, (LongSparseArray<MessageData>) innerMap));
            return;
        }
        // Each key becomes one bound parameter, so this path never binds more than 999 of them.
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT `_id`,`_type`,`_message`,`_statusId` FROM `messages` WHERE `_id` IN (");
        p_2.a(stringBuilder, map.o());
        stringBuilder.append(")");
        String _sql = stringBuilder.toString();
        e_2 _stmt = _connection.f0(_sql);
        int _argIndex = 1;
        // Keys are bound in map order starting at position 1, one per placeholder built above.
        for (_limit = 0; _limit < map.o(); _limit++) {
            long _item = map.j(_limit);
            _stmt.a(_argIndex, _item);
            _argIndex++;
        }
        try {
            int _cursorIndexOfId = l_2.c(_stmt, "_id");
            // If the id column is missing, the method returns with every value left unchanged. The
            // finally block still closes the statement.
            if (_cursorIndexOfId == -1) {
                return;
            }
            // These fixed indices rely on the explicit column order in the SELECT above. Reorder
            // both together.
            int _columnIndexOfId = 0;
            int _columnIndexOfType = 1;
            int _columnIndexOfMessage = 2;
            int _columnIndexOfStatusId = 3;
            while (_stmt.d0()) {
                Long _tmpKey = _stmt.isNull(_cursorIndexOfId) ? null : Long.valueOf(_stmt.getLong(_cursorIndexOfId));
                if (_tmpKey != null && map.e(_tmpKey.longValue())) {
                    // The (int) casts keep only the low 32 bits of each stored value.
                    MessageData _item2 = new MessageData(_stmt.isNull(_columnIndexOfId) ? null : Integer.valueOf((int) _stmt.getLong(_columnIndexOfId)), (int) _stmt.getLong(_columnIndexOfType), _stmt.isNull(_columnIndexOfMessage) ? null : _stmt.P(_columnIndexOfMessage), (int) _stmt.getLong(_columnIndexOfStatusId));
                    map.k(_tmpKey.longValue(), _item2);
                }
            }
        } finally {
            _stmt.close();
        }
    }

    /**
     * This wrapper lets fillMessageMap be passed as a lambda for each chunk. It returns u_2.a
     * because the lambda must yield a value.
     */
    static u_2 fetchMessages(b_2 _connection, LongSparseArray<MessageData> _tmpInnerMap) {
        fillMessageMap(_connection, _tmpInnerMap);
        return u_2.a;
    }

    /**
     * Each contact row is paired with its message. If no message row matches message_id, the
     * message is null.
     */
    private static List<ContactListsDetails> queryContactsWithMessages(int statusId, int type, b_2 _connection) {
        List<ContactListsDetails> _result;
        String _sql = "SELECT * FROM contact_lists_2 WHERE status_id = ? AND type = ?";
        e_2 _stmt = _connection.f0(_sql);
        try {
            _stmt.a(1, statusId);
            _stmt.a(2, type);
            int _columnIndexOfId = l_2.d(_stmt, "_id");
            int _columnIndexOfStatusId = l_2.d(_stmt, "status_id");
            int _columnIndexOfType = l_2.d(_stmt, "type");
            int _columnIndexOfLookup = l_2.d(_stmt, "lookup");
            int _columnIndexOfContactId = l_2.d(_stmt, "contact_id");
            int _columnIndexOfName = l_2.d(_stmt, "display_name");
            int _columnIndexOfMessageId = l_2.d(_stmt, "message_id");
            // First pass collects the message ids, second pass builds the rows
            LongSparseArray<MessageData> _messageMap = new LongSparseArray<>();
            // The first pass collects the message ids. Duplicate ids collapse into one key, so
            // each message is fetched once.
            while (_stmt.d0()) {
                long _tmpKey = _stmt.getLong(_columnIndexOfMessageId);
                _messageMap.k(_tmpKey, null);
            }
            // The statement is reset so that the second loop re-reads the same rows from the
            // start.
            _stmt.reset();
            fillMessageMap(_connection, _messageMap);
            _result = new ArrayList<>();
            while (_stmt.d0()) {
                ContactListsData _item = new ContactListsData(_stmt.isNull(_columnIndexOfId) ? null : Integer.valueOf((int) _stmt.getLong(_columnIndexOfId)), (int) _stmt.getLong(_columnIndexOfStatusId), (int) _stmt.getLong(_columnIndexOfType), _stmt.isNull(_columnIndexOfLookup) ? null : _stmt.P(_columnIndexOfLookup), (int) _stmt.getLong(_columnIndexOfContactId), _stmt.isNull(_columnIndexOfName) ? null : _stmt.P(_columnIndexOfName), (int) _stmt.getLong(_columnIndexOfMessageId));
                // message_id is read again as a long so the lookup uses the same key that was
                // stored in the first pass.
                long _tmpKey2 = _stmt.getLong(_columnIndexOfMessageId);
                MessageData _tmpMessageDataData = _messageMap.f(_tmpKey2);
                ContactListsDetails _item2 = new ContactListsDetails(_item, _tmpMessageDataData);
                _result.add(_item2);
            }
            return _result;
        } finally {
            _stmt.close();
        }
    }

    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }
}
