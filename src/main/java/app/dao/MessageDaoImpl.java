package app.dao;

import app.data.model.MessageData;

import java.util.Collections;
import java.util.List;

import j8.u_2;

import n8.f_2;

import q1.g_2;
import q1.i_2;
import q1.x_2;

import database2.k_2;
import database2.l_2;

import z1.b_2;
import z1.e_2;

public final class MessageDaoImpl implements MessageDao {
    private final x_2 __db;
    private final i_2<MessageData> __insertionAdapterOfMessageData;
    private final g_2<MessageData> __updateAdapterOfMessageData;

    public MessageDaoImpl(x_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfMessageData = new i_2<MessageData>() {
            @Override
            protected String b() {
                // INSERT OR REPLACE overwrites any existing row with the same _id. Positions 1 to
                // 4 are _id, _type, _message and _statusId.
                return "INSERT OR REPLACE INTO `messages` (`_id`,`_type`,`_message`,`_statusId`) VALUES (?,?,?,?)";
            }

            @Override
            protected void a(e_2 statement, MessageData entity) {
                if (entity.getId() == null) {
                    statement.c(1);
                } else {
                    statement.a(1, entity.getId().intValue());
                }
                statement.a(2, entity.getType());
                if (entity.getMessage() == null) {
                    statement.c(3);
                } else {
                    statement.y(3, entity.getMessage());
                }
                statement.a(4, entity.getStatusId());
            }
        };
        this.__updateAdapterOfMessageData = new g_2<MessageData>() {
            @Override
            protected String b() {
                // The id is bound twice: once as the new _id and once in WHERE. The row keeps its
                // own id, because the entity's id is what selects it.
                return "UPDATE OR ABORT `messages` SET `_id` = ?,`_type` = ?,`_message` = ?,`_statusId` = ? WHERE `_id` = ?";
            }

            @Override
            protected void a(e_2 statement, MessageData entity) {
                if (entity.getId() == null) {
                    statement.c(1);
                } else {
                    statement.a(1, entity.getId().intValue());
                }
                statement.a(2, entity.getType());
                if (entity.getMessage() == null) {
                    statement.c(3);
                } else {
                    statement.y(3, entity.getMessage());
                }
                statement.a(4, entity.getStatusId());
                // Position 5 feeds the WHERE clause, so this must stay the same id value as
                // position 1.
                if (entity.getId() == null) {
                    statement.c(5);
                } else {
                    statement.a(5, entity.getId().intValue());
                }
            }
        };
    }

    @Override // app.dao.MessageDao
    public Object insert(final MessageData message, f_2 continuation) {
        // The value this insert produces is the Long returned by insertEntity.
        return w1.b_2.e(this.__db, false, true, connection -> insertEntity(message, (b_2) connection), continuation);
    }

    @Override // app.dao.MessageDao
    public Object update(final MessageData message, f_2 continuation) {
        return w1.b_2.e(this.__db, false, true, connection -> updateEntity(message, (b_2) connection), continuation);
    }

    @Override // app.dao.MessageDao
    public Object deleteByProfileAndRun(final int executionId, final int messageId, f_2 continuation) {
        // This sets _statusId of row messageId to executionId. Despite the name, no row is
        // deleted.
        final String _sql = "UPDATE messages SET _statusId = ? WHERE _id = ?";
        return w1.b_2.e(this.__db, false, true, connection -> runUpdateStatus(_sql, executionId, messageId, (b_2) connection), continuation);
    }

    static Integer runUpdateStatus(String _sql, int executionId, int messageId, b_2 _connection) {
        e_2 stmt = _connection.f0(_sql);
        try {
            stmt.a(1, executionId);
            stmt.a(2, messageId);
            stmt.d0();
            return k_2.b(_connection);
        } finally {
            stmt.close();
        }
    }

    @Override // app.dao.MessageDao
    public MessageData getById(final int id) {
        final String _sql = "SELECT * FROM messages WHERE _id = ?";
        return (MessageData) w1.b_2.d(this.__db, true, false, connection -> queryById(_sql, id, (b_2) connection));
    }

    static MessageData queryById(String _sql, int id, b_2 _connection) {
        e_2 stmt = _connection.f0(_sql);
        try {
            stmt.a(1, id);
            int _columnIndexOfId = l_2.d(stmt, "_id");
            int _columnIndexOfType = l_2.d(stmt, "_type");
            int _columnIndexOfMessage = l_2.d(stmt, "_message");
            int _columnIndexOfStatusId = l_2.d(stmt, "_statusId");
            MessageData _result = null;
            // Only the first row is read, so any extra rows with the same _id would be ignored.
            if (stmt.d0()) {
                _result = new MessageData(stmt.isNull(_columnIndexOfId) ? null : Integer.valueOf((int) stmt.getLong(_columnIndexOfId)), (int) stmt.getLong(_columnIndexOfType), stmt.isNull(_columnIndexOfMessage) ? null : stmt.P(_columnIndexOfMessage), (int) stmt.getLong(_columnIndexOfStatusId));
            }
            return _result;
        } finally {
            stmt.close();
        }
    }

    @Override // app.dao.MessageDao
    public Object updateNameByProfileAndRun(final int executionId, final int profileId, final String name, f_2 continuation) {
        // The bindings are profileId into _type, name into _message, and executionId as the row
        // _id. This order must match the placeholders.
        final String _sql = "UPDATE messages SET _type = ?, _message = ? WHERE _id = ?";
        return w1.b_2.e(this.__db, false, true, connection -> runUpdateMessage(_sql, profileId, name, executionId, (b_2) connection), continuation);
    }

    static u_2 runUpdateMessage(String _sql, int profileId, String name, int executionId, b_2 _connection) {
        e_2 stmt = _connection.f0(_sql);
        try {
            stmt.a(1, profileId);
            if (name == null) {
                stmt.c(2);
            } else {
                stmt.y(2, name);
            }
            stmt.a(3, executionId);
            stmt.d0();
            return u_2.a;
        } finally {
            stmt.close();
        }
    }

    private Long insertEntity(MessageData messageData, b_2 _connection) {
        return this.__insertionAdapterOfMessageData.e(_connection, messageData);
    }

    private u_2 updateEntity(MessageData messageData, b_2 _connection) {
        this.__updateAdapterOfMessageData.c(_connection, messageData);
        return u_2.a;
    }

    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }
}
