/*
 * Reads and writes contact_lists_2 rows and joins each one to its messages row through message_id.
 * Inserts, bulk deletes by _id and an existence check each run a single statement.
 * getByStatusAndType loads the matching contacts and collects their message ids into a
 * LongSparseArray. It then fills that map with one IN query, or with several for large sets, and
 * pairs each contact with its message as ContactListsDetails. That lookup runs read-only inside a
 * transaction, so both queries see the same data. All database work happens inside
 * DBUtil.performSuspending lambdas, and prepared statements are closed in finally blocks.
 */
package app.dao;

import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.coroutines.Continuation;
import kotlin.Unit;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.data.model.ContactListsData;
import app.data.model.ContactListsDetails;
import app.data.model.MessageData;






public final class ContactListDaoImpl implements ContactListDao {
    private final RoomDatabase __db;
    /**
     * Upsert adapter for ContactListsData, created once and reused by every insert call.
     */
    private final EntityInsertAdapter<ContactListsData> __insertionAdapterOfContactListsData;

    public ContactListDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfContactListsData = new EntityInsertAdapter<ContactListsData>() {
            @Override
            protected String createQuery() {
                // OR REPLACE overwrites an existing row with the same _id, so inserting an entity
                // with a known id updates that row.
                return "INSERT OR REPLACE INTO `contact_lists_2` (`_id`,`status_id`,`type`,`lookup`,`contact_id`,`display_name`,`message_id`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, ContactListsData entity) {
                // Bind indices follow the column list: 1 _id, 2 status_id, 3 type, 4 lookup, 5
                // contact_id, 6 display_name, 7 message_id. Only id, lookup and display_name can
                // be bound as NULL.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId().intValue());
                }
                statement.bindLong(2, entity.getStatusId());
                statement.bindLong(3, entity.getType());
                if (entity.getLookup() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, entity.getLookup());
                }
                statement.bindLong(5, entity.getContactId());
                if (entity.getDisplayName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, entity.getDisplayName());
                }
                statement.bindLong(7, entity.getMessageId());
            }
        };
    }

    @Override // app.dao.ContactListDao
    public Object insert(final ContactListsData contactList, Continuation continuation) {
        // The suspend result is the Long row id returned by insertEntity.
        return DBUtil.performSuspending(this.__db, false, true, connection -> insertEntity(contactList, (SQLiteConnection) connection), continuation);
    }

    @Override // app.dao.ContactListDao
    public Object deleteByIds(final List idArray, Continuation continuation) {
        final StringBuilder stringBuilder = new StringBuilder();
        // Builds a DELETE with one placeholder per id, so two ids give IN(?,?). The size is read
        // now and the elements are bound later, so the list must keep the same length until the
        // work runs.
        stringBuilder.append("DELETE FROM contact_lists_2 WHERE _id in(");
        StringUtil.appendPlaceholders(stringBuilder, idArray.size());
        stringBuilder.append(")");
        final String sql = stringBuilder.toString();
        return DBUtil.performSuspending(this.__db, false, true, connection -> runDeleteByIds(sql, idArray, (SQLiteConnection) connection), continuation);
    }

    /**
     * Binds ids in iteration order starting at index 1. Each element must be an Integer, and a
     * null element binds NULL, which matches no row.
     */
    static Unit runDeleteByIds(String _sql, List idArray, SQLiteConnection _connection) {
        SQLiteStatement stmt = _connection.prepare(_sql);
        try {
            int _argIndex = 1;
            for (Object _element : idArray) {
                Integer _item = (Integer) _element;
                if (_item == null) {
                    stmt.bindNull(_argIndex);
                } else {
                    stmt.bindLong(_argIndex, _item.intValue());
                }
                _argIndex++;
            }
            stmt.step();
            return Unit.INSTANCE;
        } finally {
            stmt.close();
        }
    }

    @Override // app.dao.ContactListDao
    public Object getByStatusAndType(final int statusId, final int type, Continuation continuation) {
        // Read-only but run inside a transaction, because the result is built from two queries:
        // the contacts first, then their messages.
        return DBUtil.performSuspending(this.__db, true, true, connection -> queryContactsWithMessages(statusId, type, (SQLiteConnection) connection), continuation);
    }

    @Override // app.dao.ContactListDao
    public Object existsByLookup(final String lookupKey, final int statusId, final int type, Continuation continuation) {
        // True when a row has this lookup, status_id and type. A null lookupKey binds NULL, and an
        // = comparison with NULL never matches, so the answer is false.
        final String _sql = "SELECT EXISTS(SELECT * FROM contact_lists_2 WHERE lookup = ? AND status_id = ? AND type = ?)";
        return DBUtil.performSuspending(this.__db, true, false, connection -> queryLookupExists(_sql, lookupKey, statusId, type, (SQLiteConnection) connection), continuation);
    }

    static Boolean queryLookupExists(String _sql, String lookupKey, int statusId, int type, SQLiteConnection _connection) {
        SQLiteStatement stmt = _connection.prepare(_sql);
        try {
            if (lookupKey == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindText(1, lookupKey);
            }
            stmt.bindLong(2, statusId);
            stmt.bindLong(3, type);
            // Stays null only if the EXISTS query returns no row or a NULL value; otherwise 0 or 1
            // becomes false or true.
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

    private Long insertEntity(ContactListsData contactListsData, SQLiteConnection _connection) {
        return this.__insertionAdapterOfContactListsData.insertAndReturnId(_connection, contactListsData);
    }

    /**
     * Fills in the values of a map whose keys are message ids, replacing each key's null with the
     * MessageData whose _id matches. Keys with no matching message keep their null. An empty map
     * returns at once without touching the database.
     */
    private static void fillMessageMap(SQLiteConnection _connection, LongSparseArray<MessageData> map) {
        int _limit;
        if (map.isEmpty()) {
            return;
        }
        // Larger key sets are fetched in chunks by the helper
        if (map.size() > 999) {
            // The helper hands each chunk back through fetchMessages, which re-enters this method.
            // The 999 threshold keeps each IN list within SQLite's long-standing default cap of
            // 999 bound parameters.
            RelationUtil.recursiveFetchLongSparseArray(map, false, innerMap -> fetchMessages(_connection, (LongSparseArray<MessageData>) innerMap));
            return;
        }
        final StringBuilder stringBuilder = new StringBuilder();
        // The columns are listed explicitly in this order, which is why the indices below can be
        // fixed at 0 to 3.
        stringBuilder.append("SELECT `_id`,`_type`,`_message`,`_statusId` FROM `messages` WHERE `_id` IN (");
        StringUtil.appendPlaceholders(stringBuilder, map.size());
        stringBuilder.append(")");
        String _sql = stringBuilder.toString();
        SQLiteStatement _stmt = _connection.prepare(_sql);
        // Keys are bound in the map's index order, and LongSparseArray keeps them sorted. There is
        // exactly one ? per key, so the counts always agree.
        int _argIndex = 1;
        for (_limit = 0; _limit < map.size(); _limit++) {
            long _item = map.keyAt(_limit);
            _stmt.bindLong(_argIndex, _item);
            _argIndex++;
        }
        try {
            int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "_id");
            // Without an _id column in the result there is nothing to match rows back to keys, so
            // the map is left as it is; the finally block still closes the statement.
            if (_cursorIndexOfId == -1) {
                return;
            }
            int _columnIndexOfId = 0;
            int _columnIndexOfType = 1;
            int _columnIndexOfMessage = 2;
            int _columnIndexOfStatusId = 3;
            while (_stmt.step()) {
                Long _tmpKey = _stmt.isNull(_cursorIndexOfId) ? null : Long.valueOf(_stmt.getLong(_cursorIndexOfId));
                // Only keys that were requested are written. Rows are matched back by their _id,
                // so the order in which SQLite returns them does not matter.
                if (_tmpKey != null && map.containsKey(_tmpKey.longValue())) {
                    // A NULL _message becomes a null string; _type and _statusId are read as longs
                    // and narrowed to int.
                    MessageData _item2 = new MessageData(_stmt.isNull(_columnIndexOfId) ? null : Integer.valueOf((int) _stmt.getLong(_columnIndexOfId)), (int) _stmt.getLong(_columnIndexOfType), _stmt.isNull(_columnIndexOfMessage) ? null : _stmt.getText(_columnIndexOfMessage), (int) _stmt.getLong(_columnIndexOfStatusId));
                    map.put(_tmpKey.longValue(), _item2);
                }
            }
        } finally {
            _stmt.close();
        }
    }

    /**
     * This wrapper lets fillMessageMap be passed as a lambda for each chunk. It returns Unit.INSTANCE
     * because the lambda must yield a value.
     */
    static Unit fetchMessages(SQLiteConnection _connection, LongSparseArray<MessageData> _tmpInnerMap) {
        fillMessageMap(_connection, _tmpInnerMap);
        return Unit.INSTANCE;
    }

    /**
     * Steps the same prepared statement twice. The first pass only gathers message_id values, and
     * the second builds the result rows once those messages are loaded.
     */
    private static List<ContactListsDetails> queryContactsWithMessages(int statusId, int type, SQLiteConnection _connection) {
        List<ContactListsDetails> _result;
        String _sql = "SELECT * FROM contact_lists_2 WHERE status_id = ? AND type = ?";
        SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
            _stmt.bindLong(1, statusId);
            _stmt.bindLong(2, type);
            int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "_id");
            int _columnIndexOfStatusId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status_id");
            int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
            int _columnIndexOfLookup = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lookup");
            int _columnIndexOfContactId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contact_id");
            int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "display_name");
            int _columnIndexOfMessageId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "message_id");
            // First pass collects the message ids, second pass builds the rows
            LongSparseArray<MessageData> _messageMap = new LongSparseArray<>();
            while (_stmt.step()) {
                long _tmpKey = _stmt.getLong(_columnIndexOfMessageId);
                // Keys are entered with null values, and a repeated message id collapses into one
                // key, so a message shared by several contacts is fetched only once.
                _messageMap.put(_tmpKey, null);
            }
            // reset rewinds the statement so it can be stepped again from the first row, and
            // SQLite keeps the bound statusId and type across a reset.
            _stmt.reset();
            // Must run before the second pass, because each result row looks up its message in
            // this map.
            fillMessageMap(_connection, _messageMap);
            _result = new ArrayList<>();
            while (_stmt.step()) {
                ContactListsData _item = new ContactListsData(_stmt.isNull(_columnIndexOfId) ? null : Integer.valueOf((int) _stmt.getLong(_columnIndexOfId)), (int) _stmt.getLong(_columnIndexOfStatusId), (int) _stmt.getLong(_columnIndexOfType), _stmt.isNull(_columnIndexOfLookup) ? null : _stmt.getText(_columnIndexOfLookup), (int) _stmt.getLong(_columnIndexOfContactId), _stmt.isNull(_columnIndexOfName) ? null : _stmt.getText(_columnIndexOfName), (int) _stmt.getLong(_columnIndexOfMessageId));
                long _tmpKey2 = _stmt.getLong(_columnIndexOfMessageId);
                // get returns null when no messages row has that id. For example, a contact with
                // message_id 5 and no message 5 yields a ContactListsDetails holding a null
                // message.
                MessageData _tmpMessageDataData = _messageMap.get(_tmpKey2);
                ContactListsDetails _item2 = new ContactListsDetails(_item, _tmpMessageDataData);
                _result.add(_item2);
            }
            // When no contacts match, the list is empty, and fillMessageMap has already returned
            // early on the empty map.
            return _result;
        } finally {
            _stmt.close();
        }
    }

    /**
     * Only ints, longs and strings are read or bound here, so no type converters are needed.
     */
    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }
}
