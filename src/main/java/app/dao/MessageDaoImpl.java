/*
 * Writes and reads rows of the messages table. It provides an upsert, a full-row update keyed by
 * _id, targeted updates of _statusId or of _type and _message, and a blocking lookup by _id.
 * Suspending methods hand their worker to DBUtil.performSuspending inside a transaction on a
 * writable connection. getById instead uses DBUtil.performBlocking, read-only, on the calling
 * thread. The insert and update adapters are built once in the constructor and reused by every
 * call.
 */
package app.dao;

import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertAdapter;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.coroutines.Continuation;
import kotlin.Unit;

import app.data.model.MessageData;

import java.util.Collections;
import java.util.List;






public final class MessageDaoImpl implements ProfileRunDao {
    private final RoomDatabase __db;
    private final EntityInsertAdapter<MessageData> __insertionAdapterOfMessageData;
    /**
     * Update adapter: it binds the entity's fields as the new values and binds its id a second
     * time for the WHERE clause.
     */
    private final EntityDeleteOrUpdateAdapter<MessageData> __updateAdapterOfMessageData;

    public MessageDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMessageData = new EntityInsertAdapter<MessageData>() {
            @Override
            protected String createQuery() {
                // OR REPLACE overwrites a row with the same _id instead of failing.
                return "INSERT OR REPLACE INTO `messages` (`_id`,`_type`,`_message`,`_statusId`) VALUES (?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, MessageData entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId().intValue());
                }
                statement.bindLong(2, entity.getType());
                if (entity.getMessage() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.getMessage());
                }
                statement.bindLong(4, entity.getStatusId());
            }
        };
        this.__updateAdapterOfMessageData = new EntityDeleteOrUpdateAdapter<MessageData>() {
            @Override
            protected String createQuery() {
                // _id is both set and matched with the same value, so the key stays the same. OR
                // ABORT stops the statement on a constraint error rather than replacing rows.
                return "UPDATE OR ABORT `messages` SET `_id` = ?,`_type` = ?,`_message` = ?,`_statusId` = ? WHERE `_id` = ?";
            }

            @Override
            protected void bind(SQLiteStatement statement, MessageData entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId().intValue());
                }
                statement.bindLong(2, entity.getType());
                if (entity.getMessage() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.getMessage());
                }
                statement.bindLong(4, entity.getStatusId());
                // A null id binds NULL to WHERE _id = ?, which matches no row, so an entity
                // without an id is not updated.
                if (entity.getId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, entity.getId().intValue());
                }
            }
        };
    }

    @Override // app.dao.ProfileRunDao
    public Object insert(final MessageData message, Continuation continuation) {
        return DBUtil.performSuspending(this.__db, false, true, connection -> insertEntity(message, (SQLiteConnection) connection), continuation);
    }

    @Override // app.dao.ProfileRunDao
    public Object update(final MessageData message, Continuation continuation) {
        // The suspend result is Unit, and the row count from handle is not passed on.
        return DBUtil.performSuspending(this.__db, false, true, connection -> updateEntity(message, (SQLiteConnection) connection), continuation);
    }

    @Override // app.dao.ProfileRunDao
    public Object deleteByProfileAndRun(final int executionId, final int messageId, Continuation continuation) {
        // Changes only _statusId: deleteByProfileAndRun(4, 9) stores 4 in _statusId of the row
        // whose _id is 9, and no row is removed.
        final String _sql = "UPDATE messages SET _statusId = ? WHERE _id = ?";
        return DBUtil.performSuspending(this.__db, false, true, connection -> runUpdateStatus(_sql, executionId, messageId, (SQLiteConnection) connection), continuation);
    }

    static Integer runUpdateStatus(String _sql, int executionId, int messageId, SQLiteConnection _connection) {
        SQLiteStatement stmt = _connection.prepare(_sql);
        try {
            stmt.bindLong(1, executionId);
            stmt.bindLong(2, messageId);
            stmt.step();
            // Returns the change count the connection reports after the UPDATE, which is 0 when no
            // row has that _id.
            return SQLiteConnectionUtil.getTotalChangedRows(_connection);
        } finally {
            stmt.close();
        }
    }

    @Override // app.dao.ProfileRunDao
    public MessageData getById(final int id) {
        final String _sql = "SELECT * FROM messages WHERE _id = ?";
        // Runs on the calling thread, read-only and outside a transaction.
        return (MessageData) DBUtil.performBlocking(this.__db, true, false, connection -> queryById(_sql, id, (SQLiteConnection) connection));
    }

    static MessageData queryById(String _sql, int id, SQLiteConnection _connection) {
        SQLiteStatement stmt = _connection.prepare(_sql);
        try {
            stmt.bindLong(1, id);
            int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "_id");
            int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "_type");
            int _columnIndexOfMessage = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "_message");
            int _columnIndexOfStatusId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "_statusId");
            MessageData _result = null;
            // At most one row is read, and an id with no row gives null.
            if (stmt.step()) {
                _result = new MessageData(stmt.isNull(_columnIndexOfId) ? null : Integer.valueOf((int) stmt.getLong(_columnIndexOfId)), (int) stmt.getLong(_columnIndexOfType), stmt.isNull(_columnIndexOfMessage) ? null : stmt.getText(_columnIndexOfMessage), (int) stmt.getLong(_columnIndexOfStatusId));
            }
            return _result;
        } finally {
            stmt.close();
        }
    }

    @Override // app.dao.ProfileRunDao
    public Object updateNameByProfileAndRun(final int executionId, final int profileId, final String name, Continuation continuation) {
        // Arguments are bound in SQL order, not parameter order: profileId goes to _type, name to
        // _message, and executionId to the _id match. So updateNameByProfileAndRun(7, 2, "Hi")
        // sets _type 2 and _message Hi on row 7.
        final String _sql = "UPDATE messages SET _type = ?, _message = ? WHERE _id = ?";
        return DBUtil.performSuspending(this.__db, false, true, connection -> runUpdateMessage(_sql, profileId, name, executionId, (SQLiteConnection) connection), continuation);
    }

    static Unit runUpdateMessage(String _sql, int profileId, String name, int executionId, SQLiteConnection _connection) {
        SQLiteStatement stmt = _connection.prepare(_sql);
        try {
            stmt.bindLong(1, profileId);
            // A null name stores NULL in _message.
            if (name == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindText(2, name);
            }
            stmt.bindLong(3, executionId);
            stmt.step();
            return Unit.INSTANCE;
        } finally {
            stmt.close();
        }
    }

    private Long insertEntity(MessageData messageData, SQLiteConnection _connection) {
        // Returns the id of the written row, which becomes the boxed suspend result.
        return this.__insertionAdapterOfMessageData.insertAndReturnId(_connection, messageData);
    }

    private Unit updateEntity(MessageData messageData, SQLiteConnection _connection) {
        // handle runs the UPDATE for this entity; its count is dropped and Unit is returned
        // instead.
        this.__updateAdapterOfMessageData.handle(_connection, messageData);
        return Unit.INSTANCE;
    }

    /**
     * Only ints and strings are bound or read, so no type converters are required.
     */
    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }
}
