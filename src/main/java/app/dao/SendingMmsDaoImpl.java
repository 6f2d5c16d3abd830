/*
 * Persists SendingMessagesData rows in sending_mms_v2 and reads them back either as the full rows
 * of one run or as one SendingMessagesCounts summary per run. insertRecord upserts a single row,
 * deleteById removes rows by _id, updateStatus deletes every row of a run, and updateValue
 * rewrites the state columns of a run. insertRecord, updateValue and getCountById block the
 * calling thread through DBUtil.performBlocking. The other methods follow Kotlin's suspend calling
 * convention, run through DBUtil.performSuspending and finish via the Continuation. Each method
 * prepares its own statement on the given connection and closes it in a finally block.
 */
package app.dao;

import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;
import kotlin.coroutines.Continuation;
import kotlin.Unit;

import app.data.model.SendingMessagesCounts;
import app.data.model.SendingMessagesData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;






/**
 * Stores outgoing items in sending_mms_v2. Rows are keyed by _id and grouped into runs by the pair
 * (profile_id, run_id), and most queries act on a whole run. Reads pass SQLiteConnection the flags true, false
 * and writes pass false, true; keep that pairing when adding a query.
 */
public final class SendingMmsDaoImpl implements StatusDao2 {
    private final RoomDatabase db;
    /**
     * Created once in the constructor and reused by insertRecord; it holds the INSERT text and the
     * binding of all 17 columns.
     */
    private final EntityInsertAdapter<SendingMessagesData> insertAdapter;

    public SendingMmsDaoImpl(RoomDatabase database) {
        this.db = database;
        this.insertAdapter = new EntityInsertAdapter<SendingMessagesData>() {

            @Override
            protected String createQuery() {
                // The column list fixes placeholder positions 1 to 17, and bind below must use the
                // same order; OR REPLACE lets a row with an existing _id overwrite the old one.
                return "INSERT OR REPLACE INTO `sending_mms_v2` (`_id`,`profile_id`,`lookup`,`phone_number`,`send_type`,`message`,`due_time`,`error_type`,`status`,`run_id`,`sending_time`,`status_name`,`status_type`,`keywords`,`display_name`,`contact_bitmap`,`multipart_sent`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, SendingMessagesData value) {
                // A null row id is bound as NULL, so the entity's missing id is never stored as 0.
                if (value.getRowId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getRowId());
                }
                // profile_id, send_type, message, error_type, status, run_id and status_type are
                // bound with bindLong and no null branch.
                statement.bindLong(2, value.getProfileId());
                if (value.getLookup() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, value.getLookup());
                }
                if (value.getPhoneNumber() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, value.getPhoneNumber());
                }
                statement.bindLong(5, value.getSendType());
                // message is stored as an integer, not as text, since it goes through bindLong.
                statement.bindLong(6, value.getMessage());
                // Both dates pass through DateConverter.toTimestamp; a null result is bound as
                // NULL, which getByStatus later checks with isNull.
                final Long _tmp = app.contacts.DateConverter.INSTANCE.toTimestamp(value.getDueTime());
                if (_tmp == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, _tmp);
                }
                statement.bindLong(8, value.getErrorType());
                statement.bindLong(9, value.getStatus());
                statement.bindLong(10, value.getRunId());
                final Long _tmp_1 = app.contacts.DateConverter.INSTANCE.toTimestamp(value.getSendingTime());
                if (_tmp_1 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, _tmp_1);
                }
                if (value.getStatusName() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindText(12, value.getStatusName());
                }
                statement.bindLong(13, value.getStatusType());
                if (value.getKeywords() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindText(14, value.getKeywords());
                }
                if (value.getDisplayName() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindText(15, value.getDisplayName());
                }
                if (value.getContactBitmap() == null) {
                    statement.bindNull(16);
                } else {
                    // The contact image bytes are stored as a BLOB; a null array becomes NULL.
                    statement.bindBlob(16, value.getContactBitmap());
                }
                if (value.getMultipartSent() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindText(17, value.getMultipartSent());
                }
            }
        };
    }

    @Override
    public long insertRecord(final SendingMessagesData item) {
        // Blocking write; returns the row id that insertAndReturnId reports for the inserted or
        // replacing row.
        return (Long) DBUtil.performBlocking(db, false, true, _connection -> this.insertAdapter.insertAndReturnId(_connection, item));
    }

    @Override
    public Object deleteById(final int id, final Continuation<? super Unit> $completion) {
        final String _sql = "DELETE FROM sending_mms_v2 WHERE _id = ?";
        return DBUtil.performSuspending(db, false, true, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // The int id is widened to long for bindLong, so every int value binds exactly.
                _stmt.bindLong(_argIndex, id);
                _stmt.step();
                // Returning Unit.INSTANCE inside the try gives the suspend call its Unit result,
                // and the finally block still closes the statement.
                return Unit.INSTANCE;
            } finally {
                _stmt.close();
            }
        }, $completion);
    }

    /**
     * Returns every row of one run, filtered on profile_id and run_id only; status takes no part
     * in the WHERE clause, and with no ORDER BY the row order is whatever SQLite yields. An
     * unknown run gives an empty list.
     */
    @Override
    public Object getByStatus(final int profileId, final int runId,
                              final Continuation<? super List<SendingMessagesData>> $completion) {
        final String _sql = "SELECT * FROM sending_mms_v2 WHERE profile_id = ? AND run_id = ?";
        return DBUtil.performSuspending(db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, profileId);
                _argIndex = 2;
                _stmt.bindLong(_argIndex, runId);
                // All 17 column indexes are looked up by name once before the loop, so a renamed
                // or missing column throws here rather than shifting values.
                final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "_id");
                final int _cursorIndexOfProfileId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "profile_id");
                final int _cursorIndexOfLookup = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lookup");
                final int _cursorIndexOfPhoneNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "phone_number");
                final int _cursorIndexOfSendType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "send_type");
                final int _cursorIndexOfMessage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "message");
                final int _cursorIndexOfDueTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "due_time");
                final int _cursorIndexOfErrorType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "error_type");
                final int _cursorIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
                final int _cursorIndexOfRunId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "run_id");
                final int _cursorIndexOfSendingTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sending_time");
                final int _cursorIndexOfStatusName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status_name");
                final int _cursorIndexOfStatusType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status_type");
                final int _cursorIndexOfKeywords = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "keywords");
                final int _cursorIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "display_name");
                final int _cursorIndexOfContactBitmap = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contact_bitmap");
                final int _cursorIndexOfMultipartSent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "multipart_sent");
                final List<SendingMessagesData> _result = new ArrayList<SendingMessagesData>();
                while (_stmt.step()) {
                    final Integer _tmpId;
                    if (_stmt.isNull(_cursorIndexOfId)) {
                        _tmpId = null;
                    } else {
                        // Integer columns are read as long and cast to int, so values outside int
                        // range would wrap.
                        _tmpId = (int) _stmt.getLong(_cursorIndexOfId);
                    }
                    final int _tmpProfileId;
                    // Integer columns without a null check read a stored NULL as 0.
                    _tmpProfileId = (int) _stmt.getLong(_cursorIndexOfProfileId);
                    final String _tmpLookup;
                    if (_stmt.isNull(_cursorIndexOfLookup)) {
                        _tmpLookup = null;
                    } else {
                        _tmpLookup = _stmt.getText(_cursorIndexOfLookup);
                    }
                    final String _tmpPhoneNumber;
                    if (_stmt.isNull(_cursorIndexOfPhoneNumber)) {
                        _tmpPhoneNumber = null;
                    } else {
                        _tmpPhoneNumber = _stmt.getText(_cursorIndexOfPhoneNumber);
                    }
                    final int _tmpSendType;
                    _tmpSendType = (int) _stmt.getLong(_cursorIndexOfSendType);
                    final int _tmpMessage;
                    _tmpMessage = (int) _stmt.getLong(_cursorIndexOfMessage);
                    final Date _tmpDueTime;
                    final Long _tmp;
                    if (_stmt.isNull(_cursorIndexOfDueTime)) {
                        _tmp = null;
                    } else {
                        _tmp = _stmt.getLong(_cursorIndexOfDueTime);
                    }
                    // A NULL due_time gives a null Long, which is handed to fromTimestamp as it
                    // is.
                    _tmpDueTime = app.contacts.DateConverter.INSTANCE.fromTimestamp(_tmp);
                    final int _tmpErrorType;
                    _tmpErrorType = (int) _stmt.getLong(_cursorIndexOfErrorType);
                    final int _tmpStatus;
                    _tmpStatus = (int) _stmt.getLong(_cursorIndexOfStatus);
                    final int _tmpRunId;
                    _tmpRunId = (int) _stmt.getLong(_cursorIndexOfRunId);
                    final Date _tmpSendingTime;
                    final Long _tmp_1;
                    if (_stmt.isNull(_cursorIndexOfSendingTime)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _stmt.getLong(_cursorIndexOfSendingTime);
                    }
                    _tmpSendingTime = app.contacts.DateConverter.INSTANCE.fromTimestamp(_tmp_1);
                    final String _tmpStatusName;
                    if (_stmt.isNull(_cursorIndexOfStatusName)) {
                        _tmpStatusName = null;
                    } else {
                        _tmpStatusName = _stmt.getText(_cursorIndexOfStatusName);
                    }
                    final int _tmpStatusType;
                    _tmpStatusType = (int) _stmt.getLong(_cursorIndexOfStatusType);
                    final String _tmpKeywords;
                    if (_stmt.isNull(_cursorIndexOfKeywords)) {
                        _tmpKeywords = null;
                    } else {
                        _tmpKeywords = _stmt.getText(_cursorIndexOfKeywords);
                    }
                    final String _tmpDisplayName;
                    if (_stmt.isNull(_cursorIndexOfDisplayName)) {
                        _tmpDisplayName = null;
                    } else {
                        _tmpDisplayName = _stmt.getText(_cursorIndexOfDisplayName);
                    }
                    final byte[] _tmpContactBitmap;
                    if (_stmt.isNull(_cursorIndexOfContactBitmap)) {
                        _tmpContactBitmap = null;
                    } else {
                        _tmpContactBitmap = _stmt.getBlob(_cursorIndexOfContactBitmap);
                    }
                    SendingMessagesData _item;
                    // The constructor takes the first 16 columns; multipart_sent is not one of its
                    // parameters, so it is read afterwards and applied with setMultipartSent.
                    _item = new SendingMessagesData(_tmpId, _tmpProfileId, _tmpLookup, _tmpPhoneNumber, _tmpSendType, _tmpMessage, _tmpDueTime, _tmpErrorType, _tmpStatus, _tmpRunId, _tmpSendingTime, _tmpStatusName, _tmpStatusType, _tmpKeywords, _tmpDisplayName, _tmpContactBitmap);
                    final String _tmpMultipartSent;
                    if (_stmt.isNull(_cursorIndexOfMultipartSent)) {
                        _tmpMultipartSent = null;
                    } else {
                        _tmpMultipartSent = _stmt.getText(_cursorIndexOfMultipartSent);
                    }
                    // This is set before the item is added, so every returned item carries its
                    // row's multipart_sent, or null when the column is NULL.
                    _item.setMultipartSent(_tmpMultipartSent);
                    _result.add(_item);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        }, $completion);
    }

    /**
     * Runs a DELETE that removes every row with the given profile_id and run_id in one statement;
     * a run with no rows deletes nothing.
     */
    @Override
    public Object updateStatus(final int profileId, final int runId,
                               final Continuation<? super Unit> $completion) {
        final String _sql = "DELETE FROM sending_mms_v2 WHERE profile_id = ? AND run_id = ?";
        return DBUtil.performSuspending(db, false, true, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, profileId);
                _argIndex = 2;
                _stmt.bindLong(_argIndex, runId);
                _stmt.step();
                return Unit.INSTANCE;
            } finally {
                _stmt.close();
            }
        }, $completion);
    }

    /**
     * Blocking update of every row in one run: status becomes 3, error_type becomes 1 and due_time
     * becomes the given value, while the other columns keep their contents.
     */
    @Override
    public void updateValue(final int profileId, final int runId, final long dueTime) {
        final String _sql = "UPDATE sending_mms_v2 SET status = 3, error_type = 1, due_time = ? WHERE profile_id = ? AND run_id = ?";
        DBUtil.performBlocking(db, false, true, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // Placeholders are numbered in text order, so due_time is 1 and the WHERE values
                // are 2 and 3. dueTime is bound raw rather than through DateConverter, so it must
                // be the same long form that toTimestamp writes, because getByStatus turns it back
                // with fromTimestamp.
                _stmt.bindLong(_argIndex, dueTime);
                _argIndex = 2;
                _stmt.bindLong(_argIndex, profileId);
                _argIndex = 3;
                _stmt.bindLong(_argIndex, runId);
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return null;
        });
    }

    /**
     * Runs a read-only SELECT and returns one SendingMessagesCounts per (profile_id, run_id)
     * group, holding the run's earliest and latest sending_time and one count per send_type.
     */
    @Override
    public Object deleteAll(
            final Continuation<? super List<SendingMessagesCounts>> $completion) {
        // GROUP BY makes one output row per run. _id, status_name (aliased profileName) and the
        // sending_time used by ORDER BY are bare columns, so SQLite takes them from one row of the
        // group it picks. Each correlated subquery refers back to tbl2's profile_id and run_id, so
        // it aggregates only that run. For example, a run whose rows have send_type 1, 1 and 18
        // yields smsCount 2, callsCount 1 and 0 in every other count; send_type 2 has no counter
        // here, so such rows appear in no count.
        final String _sql = "SELECT _id as id, profile_id as profileId, run_id as runId, status_name as profileName, (SELECT min(sending_time) FROM sending_mms_v2 WHERE profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as startSendingTime, (SELECT max(sending_time) FROM sending_mms_v2 WHERE profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as endSendingTime, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 18 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as callsCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 1 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as smsCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 3 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as whatsCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 4 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as whatsBusinessCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 5 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as facebookCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 6 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as googleVoiceCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 7 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as hangoutsCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 8 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as instagramCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 9 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as telegramCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 10 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as linkedInCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 11 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as viberCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 12 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as skypeCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 13 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as lineCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 14 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as kakaoTalkCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 15 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as signalCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 16 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as discordCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 17 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as msTeamsCount FROM sending_mms_v2 as tbl2 GROUP BY profile_id, run_id ORDER BY sending_time desc";
        return DBUtil.performSuspending(db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // Indexes are fixed positions in the select list rather than name lookups, so
                // adding, removing or reordering a selected expression means renumbering these 23
                // constants.
                final int _cursorIndexOfId = 0;
                final int _cursorIndexOfProfileId = 1;
                final int _cursorIndexOfRunId = 2;
                final int _cursorIndexOfStatusName = 3;
                final int _cursorIndexOfStartSendingTime = 4;
                final int _cursorIndexOfEndSendingTime = 5;
                final int _cursorIndexOfCallsCount = 6;
                final int _cursorIndexOfSmsCount = 7;
                final int _cursorIndexOfWhatsCount = 8;
                final int _cursorIndexOfWhatsBusinessCount = 9;
                final int _cursorIndexOfFacebookCount = 10;
                final int _cursorIndexOfGoogleVoiceCount = 11;
                final int _cursorIndexOfHangoutsCount = 12;
                final int _cursorIndexOfInstagramCount = 13;
                final int _cursorIndexOfTelegramCount = 14;
                final int _cursorIndexOfLinkedInCount = 15;
                final int _cursorIndexOfViberCount = 16;
                final int _cursorIndexOfSkypeCount = 17;
                final int _cursorIndexOfLineCount = 18;
                final int _cursorIndexOfKakaoTalkCount = 19;
                final int _cursorIndexOfSignalCount = 20;
                final int _cursorIndexOfDiscordCount = 21;
                final int _cursorIndexOfMsTeamsCount = 22;
                final List<SendingMessagesCounts> _result = new ArrayList<SendingMessagesCounts>();
                // Each step() advances to the next group row, and the loop ends when step returns
                // false, so a table with no groups returns an empty list.
                while (_stmt.step()) {
                    final SendingMessagesCounts _item;
                    final int _tmpId;
                    _tmpId = (int) _stmt.getLong(_cursorIndexOfId);
                    final int _tmpProfileId;
                    _tmpProfileId = (int) _stmt.getLong(_cursorIndexOfProfileId);
                    final int _tmpRunId;
                    _tmpRunId = (int) _stmt.getLong(_cursorIndexOfRunId);
                    final String _tmpStatusName;
                    // status_name may be NULL for a group, so only this text column is
                    // null-checked before getText.
                    if (_stmt.isNull(_cursorIndexOfStatusName)) {
                        _tmpStatusName = null;
                    } else {
                        _tmpStatusName = _stmt.getText(_cursorIndexOfStatusName);
                    }
                    final long _tmpStartSendingTime;
                    // Start and end times are read as raw longs without DateConverter; if every
                    // sending_time in a run is NULL, min and max return NULL and getLong reads 0.
                    _tmpStartSendingTime = _stmt.getLong(_cursorIndexOfStartSendingTime);
                    final long _tmpEndSendingTime;
                    _tmpEndSendingTime = _stmt.getLong(_cursorIndexOfEndSendingTime);
                    final int _tmpCallsCount;
                    // count(*) never returns NULL, so the counts need no null check; each one is
                    // narrowed to int.
                    _tmpCallsCount = (int) _stmt.getLong(_cursorIndexOfCallsCount);
                    final int _tmpSmsCount;
                    _tmpSmsCount = (int) _stmt.getLong(_cursorIndexOfSmsCount);
                    final int _tmpWhatsCount;
                    _tmpWhatsCount = (int) _stmt.getLong(_cursorIndexOfWhatsCount);
                    final int _tmpWhatsBusinessCount;
                    _tmpWhatsBusinessCount = (int) _stmt.getLong(_cursorIndexOfWhatsBusinessCount);
                    final int _tmpFacebookCount;
                    _tmpFacebookCount = (int) _stmt.getLong(_cursorIndexOfFacebookCount);
                    final int _tmpGoogleVoiceCount;
                    _tmpGoogleVoiceCount = (int) _stmt.getLong(_cursorIndexOfGoogleVoiceCount);
                    final int _tmpHangoutsCount;
                    _tmpHangoutsCount = (int) _stmt.getLong(_cursorIndexOfHangoutsCount);
                    final int _tmpInstagramCount;
                    _tmpInstagramCount = (int) _stmt.getLong(_cursorIndexOfInstagramCount);
                    final int _tmpTelegramCount;
                    _tmpTelegramCount = (int) _stmt.getLong(_cursorIndexOfTelegramCount);
                    final int _tmpLinkedInCount;
                    _tmpLinkedInCount = (int) _stmt.getLong(_cursorIndexOfLinkedInCount);
                    final int _tmpViberCount;
                    _tmpViberCount = (int) _stmt.getLong(_cursorIndexOfViberCount);
                    final int _tmpSkypeCount;
                    _tmpSkypeCount = (int) _stmt.getLong(_cursorIndexOfSkypeCount);
                    final int _tmpLineCount;
                    _tmpLineCount = (int) _stmt.getLong(_cursorIndexOfLineCount);
                    final int _tmpKakaoTalkCount;
                    _tmpKakaoTalkCount = (int) _stmt.getLong(_cursorIndexOfKakaoTalkCount);
                    final int _tmpSignalCount;
                    _tmpSignalCount = (int) _stmt.getLong(_cursorIndexOfSignalCount);
                    final int _tmpDiscordCount;
                    _tmpDiscordCount = (int) _stmt.getLong(_cursorIndexOfDiscordCount);
                    final int _tmpMsTeamsCount;
                    _tmpMsTeamsCount = (int) _stmt.getLong(_cursorIndexOfMsTeamsCount);
                    // Arguments follow the select-list order: id, profileId, runId, the
                    // status_name value, both times, then the 17 counts from calls through
                    // msTeams.
                    _item = new SendingMessagesCounts(_tmpId, _tmpProfileId, _tmpRunId, _tmpStatusName, _tmpStartSendingTime, _tmpEndSendingTime, _tmpCallsCount, _tmpSmsCount, _tmpWhatsCount, _tmpWhatsBusinessCount, _tmpFacebookCount, _tmpGoogleVoiceCount, _tmpHangoutsCount, _tmpInstagramCount, _tmpTelegramCount, _tmpLinkedInCount, _tmpViberCount, _tmpSkypeCount, _tmpLineCount, _tmpKakaoTalkCount, _tmpSignalCount, _tmpDiscordCount, _tmpMsTeamsCount);
                    _result.add(_item);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        }, $completion);
    }

    /**
     * Returns the profile_id of the row whose _id equals id, or 0 when no row matches; only the
     * first returned row is read. For example, a row with _id 7 and profile_id 2 makes
     * getCountById(7) return 2.
     */
    @Override
    public int getCountById(final int id) {
        final String _sql = "SELECT profile_id FROM sending_mms_v2 WHERE _id = ?";
        // The lambda always returns a non-null Integer, so the cast and the unboxing to the int
        // return value cannot fail here.
        return (Integer) DBUtil.performBlocking(db, true, false, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, id);
                final Integer _result;
                if (_stmt.step()) {
                    // Column 0 is the only selected column, profile_id; a NULL there would also
                    // read as 0.
                    _result = (int) (_stmt.getLong(0));
                } else {
                    _result = 0;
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
