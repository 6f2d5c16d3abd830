/*
 * Reads and writes rows of the statuses table, and assembles each status with its related
 * messages, contact_lists_2 and block_lists rows into an AutoResponderConfig, through Room's
 * SQLiteConnection API. Each public method hands its SQL to DBUtil.performBlocking,
 * DBUtil.performSuspending or FlowUtil.createFlow, which supply the connection and take per-method
 * read-only and transaction flags. Whole-row writes go through the two adapters built in the
 * constructor. Narrower writes and all reads prepare their own statement and close it in a finally
 * block. observeProfileSummary runs queryByType, which scans the matching statuses once to collect
 * keys, batch-loads related rows through the populate helpers, then scans again to build one
 * config per status.
 */
package app.dao;

import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.coroutines.FlowUtil;
import kotlinx.coroutines.flow.Flow;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertAdapter;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.data.model.AutoResponderConfig;
import app.data.model.BlockListData;
import app.data.model.ContactListsData;
import app.data.model.MessageData;
import app.data.model.Status;





/**
 * Implements ProfileDao over a 25-column statuses row. The adapters bind these columns by
 * position, and the Status constructor calls receive them in the same order, so adding or moving a
 * column means changing both bind methods, both createQuery strings and every constructor call in
 * step.
 */
public final class StatusDaoImpl implements ProfileDao {
    /**
     * Database passed to every DBUtil and FlowUtil call; those helpers open the SQLiteConnection
     * that each lambda receives as obj.
     */
    private final RoomDatabase __db;

    /**
     * Built once in the constructor and used only through insertAndReturnId, which update() calls.
     */
    private final EntityInsertAdapter __insertAdapterOfStatus;

    /**
     * Built once in the constructor and used only through updateRow, which insertProfile() calls.
     */
    private final EntityDeleteOrUpdateAdapter __updateAdapterOfStatus;

    /**
     * Only stores the database and builds the two adapters; no SQL runs until a method is called.
     */
    public StatusDaoImpl(RoomDatabase db) {
        this.__db = db;
        // Binds one Status to the 25 placeholders of the INSERT below; placeholder n must hold the
        // value of the n-th column named in createQuery.
        this.__insertAdapterOfStatus = new EntityInsertAdapter() {
            @Override
            protected void bind(SQLiteStatement statement, Object entity) {
                // The adapter is given a plain Object, so anything other than a Status fails here
                // with a ClassCastException.
                Status status = (Status) entity;
                // _id, type, name and keywords may be null and then bind SQL NULL; otherwise the
                // Integer is bound through intValue(), so an id of 7 is written as 7L.
                if (status.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, status.getId().intValue());
                }
                if (status.getType() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, status.getType().intValue());
                }
                if (status.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, status.getName());
                }
                // These getters are bound without null checks, and the flag columns are written as
                // whatever int the Status holds, not forced to 0 or 1 as updateProfile does with
                // its booleans.
                statement.bindLong(4, status.getMessageId());
                statement.bindLong(5, status.getIsDefault());
                if (status.getKeywords() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, status.getKeywords());
                }
                statement.bindLong(7, status.getIsKeywordPartOfSentence());
                statement.bindLong(8, status.getVisible());
                statement.bindLong(9, status.getRespondToCalls());
                statement.bindLong(10, status.getRespondToSms());
                statement.bindLong(11, status.getRespondToWhatsapp());
                statement.bindLong(12, status.getRespondToWhatsappBusiness());
                statement.bindLong(13, status.getRespondToFacebook());
                statement.bindLong(14, status.getRespondToGoogleVoice());
                statement.bindLong(15, status.getRespondToHangouts());
                statement.bindLong(16, status.getRespondToInstagram());
                statement.bindLong(17, status.getRespondToTelegram());
                statement.bindLong(18, status.getRespondToLinkedin());
                statement.bindLong(19, status.getRespondToViber());
                statement.bindLong(20, status.getRespondToSkype());
                statement.bindLong(21, status.getRespondToLine());
                statement.bindLong(22, status.getRespondToKakaoTalk());
                statement.bindLong(23, status.getRespondToSignal());
                statement.bindLong(24, status.getRespondToDiscord());
                statement.bindLong(25, status.getRespondToMsTeams());
            }

            @Override
            protected String createQuery() {
                // With INSERT OR REPLACE, a new row that clashes with an existing one on a
                // uniqueness constraint makes SQLite delete the old row and insert this one, so
                // the whole row is written either way.
                return "INSERT OR REPLACE INTO `statuses` (`_id`,`type`,`name`,`message_id`,`is_default`,`keywords`,`is_keyword_part_of_sentence`,`visible`,`respond_to_calls`,`respond_to_sms`,`respond_to_whatsapp`,`respond_to_whatsapp_business`,`respond_to_facebook`,`respond_to_google_voice`,`respond_to_hangouts`,`respond_to_instagram`,`respond_to_telegram`,`respond_to_linkedin`,`respond_to_viber`,`respond_to_skype`,`respond_to_line`,`respond_to_kakao_talk`,`respond_to_signal`,`respond_to_discord`,`respond_to_ms_teams`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Binds the same 25 values as the insert adapter for the SET list, then _id again as
        // placeholder 26 for the WHERE clause.
        this.__updateAdapterOfStatus = new EntityDeleteOrUpdateAdapter() {
            @Override
            protected void bind(SQLiteStatement statement, Object entity) {
                // Same cast as in the insert adapter; a non-Status entity throws here.
                Status status = (Status) entity;
                if (status.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, status.getId().intValue());
                }
                if (status.getType() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, status.getType().intValue());
                }
                if (status.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, status.getName());
                }
                statement.bindLong(4, status.getMessageId());
                statement.bindLong(5, status.getIsDefault());
                if (status.getKeywords() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, status.getKeywords());
                }
                statement.bindLong(7, status.getIsKeywordPartOfSentence());
                statement.bindLong(8, status.getVisible());
                statement.bindLong(9, status.getRespondToCalls());
                statement.bindLong(10, status.getRespondToSms());
                statement.bindLong(11, status.getRespondToWhatsapp());
                statement.bindLong(12, status.getRespondToWhatsappBusiness());
                statement.bindLong(13, status.getRespondToFacebook());
                statement.bindLong(14, status.getRespondToGoogleVoice());
                statement.bindLong(15, status.getRespondToHangouts());
                statement.bindLong(16, status.getRespondToInstagram());
                statement.bindLong(17, status.getRespondToTelegram());
                statement.bindLong(18, status.getRespondToLinkedin());
                statement.bindLong(19, status.getRespondToViber());
                statement.bindLong(20, status.getRespondToSkype());
                statement.bindLong(21, status.getRespondToLine());
                statement.bindLong(22, status.getRespondToKakaoTalk());
                statement.bindLong(23, status.getRespondToSignal());
                statement.bindLong(24, status.getRespondToDiscord());
                statement.bindLong(25, status.getRespondToMsTeams());
                // Both _id bindings come from the same getter, so the SET `_id` = ? writes back
                // the key it matched on. A null _id binds NULL here, and since NULL = NULL is not
                // true in SQL, no row matches and nothing changes.
                if (status.getId() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindLong(26, status.getId().intValue());
                }
            }

            @Override
            protected String createQuery() {
                // With UPDATE OR ABORT, a constraint violation stops this statement and undoes its
                // changes. A Status whose _id matches no row updates nothing and raises no error.
                return "UPDATE OR ABORT `statuses` SET `_id` = ?,`type` = ?,`name` = ?,`message_id` = ?,`is_default` = ?,`keywords` = ?,`is_keyword_part_of_sentence` = ?,`visible` = ?,`respond_to_calls` = ?,`respond_to_sms` = ?,`respond_to_whatsapp` = ?,`respond_to_whatsapp_business` = ?,`respond_to_facebook` = ?,`respond_to_google_voice` = ?,`respond_to_hangouts` = ?,`respond_to_instagram` = ?,`respond_to_telegram` = ?,`respond_to_linkedin` = ?,`respond_to_viber` = ?,`respond_to_skype` = ?,`respond_to_line` = ?,`respond_to_kakao_talk` = ?,`respond_to_signal` = ?,`respond_to_discord` = ?,`respond_to_ms_teams` = ? WHERE `_id` = ?";
            }
        };
    }

    /**
     * Returns the shared immutable Collections.EMPTY_LIST; its mutators throw
     * UnsupportedOperationException, so callers cannot add to it.
     */
    public static List getEmptyList() {
        return Collections.EMPTY_LIST;
    }

    /**
     * Uses the Kotlin suspend calling form: the return value is either the result or a suspension
     * marker, and the Continuation receives the value on resume. The delete runs on a writable
     * connection inside a transaction (flags false, true).
     */
    @Override
    public Object deleteById(final int id, kotlin.coroutines.Continuation continuation) {
        return DBUtil.performSuspending(this.__db, false, true, obj -> {
            SQLiteConnection connection = (SQLiteConnection) obj;
            SQLiteStatement statement = connection.prepare("DELETE FROM statuses WHERE _id = ?");
            try {
                statement.bindLong(1, id);
                // step() runs the DELETE. Its boolean result is not needed, as a DELETE returns no
                // rows.
                statement.step();
                // Reads the changed-row figure on the same connection right after the DELETE; an
                // id with no row deletes nothing.
                return SQLiteConnectionUtil.getTotalChangedRows(connection);
            } finally {
                statement.close();
            }
        }, continuation);
    }

    /**
     * Blocks the calling thread on a read-only, non-transactional call (flags true, false) and
     * returns the row with this _id as a Status, or null when there is none.
     */
    @Override
    public Status getById(final int id) {
        return (Status) DBUtil.performBlocking(this.__db, true, false, obj -> {
            SQLiteConnection connection = (SQLiteConnection) obj;
            SQLiteStatement statement = connection.prepare("SELECT * FROM statuses WHERE _id = ?");
            try {
                statement.bindLong(1, id);
                // Column positions are looked up by name once, before stepping.
                // getColumnIndexOrThrow throws if the SELECT * result lacks any listed column, so
                // a renamed column fails here instead of being read from the wrong position.
                int idIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
                int typeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "type");
                int nameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
                int messageIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "message_id");
                int isDefaultIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_default");
                int keywordsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "keywords");
                int keywordPartIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_keyword_part_of_sentence");
                int visibleIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visible");
                int callsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_calls");
                int smsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_sms");
                int whatsappIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_whatsapp");
                int whatsappBusinessIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_whatsapp_business");
                int facebookIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_facebook");
                int googleVoiceIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_google_voice");
                int hangoutsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_hangouts");
                int instagramIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_instagram");
                int telegramIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_telegram");
                int linkedinIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_linkedin");
                int viberIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_viber");
                int skypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_skype");
                int lineIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_line");
                int kakaoTalkIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_kakao_talk");
                int signalIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_signal");
                int discordIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_discord");
                int msTeamsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_ms_teams");
                Status status = null;
                // Only the first row is read. _id, type, name and keywords turn SQL NULL into Java
                // null; every other column goes through getLong and an (int) cast, which keeps the
                // low 32 bits, e.g. 1 stays 1 but 4294967297 would become 1.
                if (statement.step()) {
                    status = new Status(statement.isNull(idIndex) ? null : Integer.valueOf((int) statement.getLong(idIndex)), statement.isNull(typeIndex) ? null : Integer.valueOf((int) statement.getLong(typeIndex)), statement.isNull(nameIndex) ? null : statement.getText(nameIndex), (int) statement.getLong(messageIdIndex), (int) statement.getLong(isDefaultIndex), statement.isNull(keywordsIndex) ? null : statement.getText(keywordsIndex), (int) statement.getLong(keywordPartIndex), (int) statement.getLong(visibleIndex), (int) statement.getLong(callsIndex), (int) statement.getLong(smsIndex), (int) statement.getLong(whatsappIndex), (int) statement.getLong(whatsappBusinessIndex), (int) statement.getLong(facebookIndex), (int) statement.getLong(googleVoiceIndex), (int) statement.getLong(hangoutsIndex), (int) statement.getLong(instagramIndex), (int) statement.getLong(telegramIndex), (int) statement.getLong(linkedinIndex), (int) statement.getLong(viberIndex), (int) statement.getLong(skypeIndex), (int) statement.getLong(lineIndex), (int) statement.getLong(kakaoTalkIndex), (int) statement.getLong(signalIndex), (int) statement.getLong(discordIndex), (int) statement.getLong(msTeamsIndex));
                }
                return status;
            } finally {
                // The statement is closed on every path, including when a column lookup throws.
                statement.close();
            }
        });
    }

    @Override
    public Status getFirstProfile() {
        // Uses the same mapping as getById, but over all rows sorted by _id ascending and stepped
        // only once. This yields the row with the lowest _id, e.g. ids 3, 5, 9 give 3; an empty
        // table gives null.
        return (Status) DBUtil.performBlocking(this.__db, true, false, obj -> {
            SQLiteConnection connection = (SQLiteConnection) obj;
            SQLiteStatement statement = connection.prepare("SELECT * FROM statuses ORDER BY _id ASC");
            try {
                int idIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
                int typeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "type");
                int nameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
                int messageIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "message_id");
                int isDefaultIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_default");
                int keywordsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "keywords");
                int keywordPartIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_keyword_part_of_sentence");
                int visibleIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visible");
                int callsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_calls");
                int smsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_sms");
                int whatsappIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_whatsapp");
                int whatsappBusinessIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_whatsapp_business");
                int facebookIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_facebook");
                int googleVoiceIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_google_voice");
                int hangoutsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_hangouts");
                int instagramIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_instagram");
                int telegramIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_telegram");
                int linkedinIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_linkedin");
                int viberIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_viber");
                int skypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_skype");
                int lineIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_line");
                int kakaoTalkIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_kakao_talk");
                int signalIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_signal");
                int discordIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_discord");
                int msTeamsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_ms_teams");
                Status status = null;
                if (statement.step()) {
                    status = new Status(statement.isNull(idIndex) ? null : Integer.valueOf((int) statement.getLong(idIndex)), statement.isNull(typeIndex) ? null : Integer.valueOf((int) statement.getLong(typeIndex)), statement.isNull(nameIndex) ? null : statement.getText(nameIndex), (int) statement.getLong(messageIdIndex), (int) statement.getLong(isDefaultIndex), statement.isNull(keywordsIndex) ? null : statement.getText(keywordsIndex), (int) statement.getLong(keywordPartIndex), (int) statement.getLong(visibleIndex), (int) statement.getLong(callsIndex), (int) statement.getLong(smsIndex), (int) statement.getLong(whatsappIndex), (int) statement.getLong(whatsappBusinessIndex), (int) statement.getLong(facebookIndex), (int) statement.getLong(googleVoiceIndex), (int) statement.getLong(hangoutsIndex), (int) statement.getLong(instagramIndex), (int) statement.getLong(telegramIndex), (int) statement.getLong(linkedinIndex), (int) statement.getLong(viberIndex), (int) statement.getLong(skypeIndex), (int) statement.getLong(lineIndex), (int) statement.getLong(kakaoTalkIndex), (int) statement.getLong(signalIndex), (int) statement.getLong(discordIndex), (int) statement.getLong(msTeamsIndex));
                }
                // Any rows after the first are left unread when the statement is closed.
                return status;
            } finally {
                statement.close();
            }
        });
    }

    /**
     * Suspending read-only, non-transactional call (flags true, false) that selects the row with
     * this _id and returns it as a Status, or null when none exists. It writes nothing.
     */
    @Override
    public Object updateEnabled(final int id, kotlin.coroutines.Continuation continuation) {
        return DBUtil.performSuspending(this.__db, true, false, obj -> {
            SQLiteConnection connection = (SQLiteConnection) obj;
            SQLiteStatement statement = connection.prepare("SELECT * FROM statuses WHERE _id = ?");
            try {
                statement.bindLong(1, id);
                int idIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
                int typeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "type");
                int nameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
                int messageIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "message_id");
                int isDefaultIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_default");
                int keywordsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "keywords");
                int keywordPartIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_keyword_part_of_sentence");
                int visibleIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visible");
                int callsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_calls");
                int smsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_sms");
                int whatsappIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_whatsapp");
                int whatsappBusinessIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_whatsapp_business");
                int facebookIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_facebook");
                int googleVoiceIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_google_voice");
                int hangoutsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_hangouts");
                int instagramIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_instagram");
                int telegramIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_telegram");
                int linkedinIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_linkedin");
                int viberIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_viber");
                int skypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_skype");
                int lineIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_line");
                int kakaoTalkIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_kakao_talk");
                int signalIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_signal");
                int discordIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_discord");
                int msTeamsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_ms_teams");
                Status status = null;
                // Maps the first matching row exactly as getById does.
                if (statement.step()) {
                    status = new Status(statement.isNull(idIndex) ? null : Integer.valueOf((int) statement.getLong(idIndex)), statement.isNull(typeIndex) ? null : Integer.valueOf((int) statement.getLong(typeIndex)), statement.isNull(nameIndex) ? null : statement.getText(nameIndex), (int) statement.getLong(messageIdIndex), (int) statement.getLong(isDefaultIndex), statement.isNull(keywordsIndex) ? null : statement.getText(keywordsIndex), (int) statement.getLong(keywordPartIndex), (int) statement.getLong(visibleIndex), (int) statement.getLong(callsIndex), (int) statement.getLong(smsIndex), (int) statement.getLong(whatsappIndex), (int) statement.getLong(whatsappBusinessIndex), (int) statement.getLong(facebookIndex), (int) statement.getLong(googleVoiceIndex), (int) statement.getLong(hangoutsIndex), (int) statement.getLong(instagramIndex), (int) statement.getLong(telegramIndex), (int) statement.getLong(linkedinIndex), (int) statement.getLong(viberIndex), (int) statement.getLong(skypeIndex), (int) statement.getLong(lineIndex), (int) statement.getLong(kakaoTalkIndex), (int) statement.getLong(signalIndex), (int) statement.getLong(discordIndex), (int) statement.getLong(msTeamsIndex));
                }
                return status;
            } finally {
                statement.close();
            }
        }, continuation);
    }

    /**
     * Runs insertAndReturnId on a writable connection inside a transaction. The whole Status goes
     * through the INSERT OR REPLACE adapter, and the continuation receives the Long row id
     * reported for it.
     */
    @Override
    public Object update(final Status status, kotlin.coroutines.Continuation continuation) {
        return DBUtil.performSuspending(this.__db, false, true, obj -> insertAndReturnId(status, (SQLiteConnection) obj), continuation);
    }

    /**
     * Rewrites the editable columns of one row in a single UPDATE, leaving _id, type, is_default,
     * visible and respond_to_calls untouched. It runs writable inside a transaction and returns
     * the changed-row figure read after step().
     */
    @Override
    public Object updateProfile(final int id, final String name, final int messageId, final String keywords,
            final boolean keywordPartOfSentence, final boolean respondToSms, final boolean respondToWhatsapp,
            final boolean respondToWhatsappBusiness, final boolean respondToFacebook,
            final boolean respondToGoogleVoice, final boolean respondToHangouts, final boolean respondToInstagram,
            final boolean respondToTelegram, final boolean respondToLinkedin, final boolean respondToViber,
            final boolean respondToSkype, final boolean respondToLine, final boolean respondToKakaoTalk,
            final boolean respondToSignal, final boolean respondToDiscord, final boolean respondToMsTeams,
            kotlin.coroutines.Continuation continuation) {
        return DBUtil.performSuspending(this.__db, false, true, obj -> {
            SQLiteConnection connection = (SQLiteConnection) obj;
            SQLiteStatement statement = connection.prepare("UPDATE statuses SET name = ?, message_id = ?, keywords = ?, is_keyword_part_of_sentence = ?, respond_to_sms = ?, respond_to_whatsapp = ?, respond_to_whatsapp_business = ?, respond_to_facebook = ?, respond_to_google_voice = ?, respond_to_hangouts = ?, respond_to_instagram = ?, respond_to_telegram = ?, respond_to_linkedin = ?, respond_to_viber = ?, respond_to_skype = ?, respond_to_line = ?, respond_to_kakao_talk = ?, respond_to_signal = ?, respond_to_discord = ?, respond_to_ms_teams = ? WHERE _id = ?");
            try {
                // name and keywords bind SQL NULL when null, which clears the stored value rather
                // than keeping the old one.
                if (name == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, name);
                }
                statement.bindLong(2, messageId);
                if (keywords == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, keywords);
                }
                // Booleans are stored as 1 or 0, e.g. respondToSms true binds 1L and false binds
                // 0L. Placeholders 1 to 20 follow the SET list in order, so a column added there
                // must shift every index after it.
                statement.bindLong(4, keywordPartOfSentence ? 1L : 0L);
                statement.bindLong(5, respondToSms ? 1L : 0L);
                statement.bindLong(6, respondToWhatsapp ? 1L : 0L);
                statement.bindLong(7, respondToWhatsappBusiness ? 1L : 0L);
                statement.bindLong(8, respondToFacebook ? 1L : 0L);
                statement.bindLong(9, respondToGoogleVoice ? 1L : 0L);
                statement.bindLong(10, respondToHangouts ? 1L : 0L);
                statement.bindLong(11, respondToInstagram ? 1L : 0L);
                statement.bindLong(12, respondToTelegram ? 1L : 0L);
                statement.bindLong(13, respondToLinkedin ? 1L : 0L);
                statement.bindLong(14, respondToViber ? 1L : 0L);
                statement.bindLong(15, respondToSkype ? 1L : 0L);
                statement.bindLong(16, respondToLine ? 1L : 0L);
                statement.bindLong(17, respondToKakaoTalk ? 1L : 0L);
                statement.bindLong(18, respondToSignal ? 1L : 0L);
                statement.bindLong(19, respondToDiscord ? 1L : 0L);
                statement.bindLong(20, respondToMsTeams ? 1L : 0L);
                // id fills the WHERE placeholder, number 21. An id with no row changes nothing,
                // and the changed-row figure then reports that.
                statement.bindLong(21, id);
                statement.step();
                return SQLiteConnectionUtil.getTotalChangedRows(connection);
            } finally {
                statement.close();
            }
        }, continuation);
    }

    /**
     * Blocking read-only call. SQLite evaluates count(*) > 0 to 1 or 0 in a single row, which
     * becomes the boolean. A null name binds NULL, and because name = NULL never matches, the
     * answer is then false.
     */
    @Override
    public boolean existsByName(final String name) {
        return ((Boolean) DBUtil.performBlocking(this.__db, true, false, obj -> {
            SQLiteConnection connection = (SQLiteConnection) obj;
            SQLiteStatement statement = connection.prepare("SELECT count(*) > 0 FROM statuses WHERE name = ?");
            try {
                if (name == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, name);
                }
                // Starts as true and is cleared when the column reads 0 or when no row comes back.
                // For example, two rows with the same name give count 2, the comparison yields 1,
                // and exists stays true.
                boolean exists = true;
                if (statement.step()) {
                    if ((int) statement.getLong(0) == 0) {
                        exists = false;
                    }
                } else {
                    exists = false;
                }
                return Boolean.valueOf(exists);
            } finally {
                statement.close();
            }
        })).booleanValue();
    }

    /**
     * Returns a Flow that runs the query and emits a fresh list again whenever Room reports the
     * statuses table changed. statuses is the only table passed, so changes elsewhere do not
     * re-run it. inTransaction is false.
     */
    @Override
    public Flow observeProfile(final int type) {
        return FlowUtil.createFlow(this.__db, false, new String[]{"statuses"}, obj -> {
            SQLiteConnection connection = (SQLiteConnection) obj;
            // Keeps only rows of the given type whose visible column equals exactly 1. There is no
            // ORDER BY, so list order is whatever SQLite returns.
            SQLiteStatement statement = connection.prepare("SELECT * FROM statuses WHERE type = ? AND visible = 1");
            try {
                statement.bindLong(1, type);
                int idIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
                int typeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "type");
                int nameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
                int messageIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "message_id");
                int isDefaultIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_default");
                int keywordsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "keywords");
                int keywordPartIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_keyword_part_of_sentence");
                int visibleIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visible");
                int callsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_calls");
                int smsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_sms");
                int whatsappIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_whatsapp");
                int whatsappBusinessIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_whatsapp_business");
                int facebookIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_facebook");
                int googleVoiceIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_google_voice");
                int hangoutsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_hangouts");
                int instagramIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_instagram");
                int telegramIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_telegram");
                int linkedinIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_linkedin");
                int viberIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_viber");
                int skypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_skype");
                int lineIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_line");
                int kakaoTalkIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_kakao_talk");
                int signalIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_signal");
                int discordIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_discord");
                int msTeamsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_ms_teams");
                ArrayList<Status> statuses = new ArrayList<>();
                // Every matching row is mapped; no match gives an empty list, not null.
                while (statement.step()) {
                    statuses.add(new Status(statement.isNull(idIndex) ? null : Integer.valueOf((int) statement.getLong(idIndex)), statement.isNull(typeIndex) ? null : Integer.valueOf((int) statement.getLong(typeIndex)), statement.isNull(nameIndex) ? null : statement.getText(nameIndex), (int) statement.getLong(messageIdIndex), (int) statement.getLong(isDefaultIndex), statement.isNull(keywordsIndex) ? null : statement.getText(keywordsIndex), (int) statement.getLong(keywordPartIndex), (int) statement.getLong(visibleIndex), (int) statement.getLong(callsIndex), (int) statement.getLong(smsIndex), (int) statement.getLong(whatsappIndex), (int) statement.getLong(whatsappBusinessIndex), (int) statement.getLong(facebookIndex), (int) statement.getLong(googleVoiceIndex), (int) statement.getLong(hangoutsIndex), (int) statement.getLong(instagramIndex), (int) statement.getLong(telegramIndex), (int) statement.getLong(linkedinIndex), (int) statement.getLong(viberIndex), (int) statement.getLong(skypeIndex), (int) statement.getLong(lineIndex), (int) statement.getLong(kakaoTalkIndex), (int) statement.getLong(signalIndex), (int) statement.getLong(discordIndex), (int) statement.getLong(msTeamsIndex)));
                }
                return statuses;
            } finally {
                statement.close();
            }
        });
    }

    /**
     * Emits the configs built by queryByType, run inside a transaction (flag true) so its several
     * queries read one consistent state. Because the flow watches messages, contact_lists_2,
     * block_lists and statuses, a change in any related table also triggers a new query.
     */
    @Override
    public Flow observeProfileSummary(final int type) {
        return FlowUtil.createFlow(this.__db, true, new String[]{"messages", "contact_lists_2", "block_lists", "statuses"},
                obj -> queryByType(type, (SQLiteConnection) obj));
    }

    /**
     * Suspending read-only call returning the keywords of each status joined to a profilers row
     * whose active column is 1.
     */
    @Override
    public Object getProfiles(kotlin.coroutines.Continuation continuation) {
        return DBUtil.performSuspending(this.__db, true, false, obj -> {
            SQLiteConnection connection = (SQLiteConnection) obj;
            // Through the join, a status linked to two active profilers rows appears twice, and
            // one with none is left out.
            SQLiteStatement statement = connection.prepare("SELECT statuses.keywords FROM statuses JOIN profilers ON profilers.status_id = statuses._id WHERE profilers.active = 1");
            try {
                ArrayList<String> keywords = new ArrayList<>();
                while (statement.step()) {
                    // A NULL keywords value is added as a null entry, so the list size always
                    // equals the number of joined rows.
                    keywords.add(statement.isNull(0) ? null : statement.getText(0));
                }
                return keywords;
            } finally {
                statement.close();
            }
        }, continuation);
    }

    /**
     * Runs updateRow on a writable connection inside a transaction. The whole Status goes through
     * the UPDATE OR ABORT adapter keyed by its _id, and the continuation receives kotlin.Unit.
     */
    @Override
    public Object insertProfile(final Status status, kotlin.coroutines.Continuation continuation) {
        return DBUtil.performSuspending(this.__db, false, true, obj -> updateRow(status, (SQLiteConnection) obj), continuation);
    }

    /**
     * Suspending read-only call that returns the _id of a row with this name, or null. A null name
     * binds NULL and matches nothing.
     */
    @Override
    public Object findProfileIdByName(final String name, kotlin.coroutines.Continuation continuation) {
        return DBUtil.performSuspending(this.__db, true, false, obj -> {
            SQLiteConnection connection = (SQLiteConnection) obj;
            SQLiteStatement statement = connection.prepare("SELECT _id FROM statuses WHERE name = ?");
            try {
                if (name == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, name);
                }
                Integer profileId = null;
                // Only the first row is read, and with no ORDER BY, which of several same-named
                // rows comes first is up to SQLite.
                if (statement.step()) {
                    // A NULL _id leaves profileId null, the same result as no match.
                    if (!statement.isNull(0)) {
                        profileId = Integer.valueOf((int) statement.getLong(0));
                    }
                }
                return profileId;
            } finally {
                statement.close();
            }
        }, continuation);
    }

    /**
     * Fills each list in map, keyed by status _id, with the block_lists rows whose status_id
     * equals that key. Rows are appended to whatever the lists already hold. An empty map returns
     * without querying.
     */
    private void populateBlockLists(SQLiteConnection connection, LongSparseArray<ArrayList<BlockListData>> map) {
        if (map.isEmpty()) {
            return;
        }
        // Too many keys for one query: fetch them in chunks
        if (map.size() > 999) {
            // Above 999 keys the work goes to RelationUtil.recursiveFetchLongSparseArray with loadBlockLists as the callback. The
            // figure 999 matches the classic SQLite cap on bound parameters in one statement.
            RelationUtil.recursiveFetchLongSparseArray(map, true, obj -> loadBlockLists(connection, (LongSparseArray<ArrayList<BlockListData>>) obj));
            // RelationUtil splits the map into chunks and calls loadBlockLists for each, which
            // re-enters this method with a smaller map and takes the single-query path below.
            return;
        }
        // Builds one IN clause with one placeholder per key. For example, keys 4, 7, 9 give IN
        // (?,?,?) bound as 4, 7, 9 in keyAt order.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT `_id`,`status_id`,`phone`,`start_range`,`end_range` FROM `block_lists` WHERE `status_id` IN (");
        StringUtil.appendPlaceholders(sb, map.size());
        sb.append(")");
        SQLiteStatement statement = connection.prepare(sb.toString());
        int argIndex = 1;
        for (int i = 0; i < map.size(); i++) {
            statement.bindLong(argIndex, map.keyAt(i));
            argIndex++;
        }
        try {
            // getColumnIndex returns -1 instead of throwing. In that case the lists stay as they
            // were, and the finally block still closes the statement.
            int statusIdIndex = SQLiteStatementUtil.getColumnIndex(statement, "status_id");
            if (statusIdIndex == -1) {
                return;
            }
            while (statement.step()) {
                // map.get returns null for a status_id that was not requested, so such a row is
                // skipped. Other columns are read by fixed positions 0 to 4, which match the
                // explicit SELECT list.
                ArrayList<BlockListData> blockLists = map.get(statement.getLong(statusIdIndex));
                if (blockLists != null) {
                    Integer id = statement.isNull(0) ? null : Integer.valueOf((int) statement.getLong(0));
                    // status_id is read as an int with no null check; phone, start_range and
                    // end_range keep NULL as null.
                    int statusId = (int) statement.getLong(1);
                    String phone = statement.isNull(2) ? null : statement.getText(2);
                    String startRange = statement.isNull(3) ? null : statement.getText(3);
                    String endRange;
                    if (statement.isNull(4)) {
                        endRange = null;
                    } else {
                        endRange = statement.getText(4);
                    }
                    blockLists.add(new BlockListData(id, statusId, phone, startRange, endRange));
                }
            }
        } finally {
            statement.close();
        }
    }

    /**
     * Uses the same batching as populateBlockLists, but for contact_lists_2. Rows are grouped by
     * status_id into the caller's lists, more than 999 keys are chunked through RelationUtil, and
     * a missing status_id column leaves the lists untouched.
     */
    private void populateContactLists(SQLiteConnection connection, LongSparseArray<ArrayList<ContactListsData>> map) {
        if (map.isEmpty()) {
            return;
        }
        // Too many keys for one query: fetch them in chunks
        if (map.size() > 999) {
            // true tells RelationUtil that each key holds a list of related rows; each chunk comes
            // back through loadContactLists.
            RelationUtil.recursiveFetchLongSparseArray(map, true, obj -> loadContactLists(connection, (LongSparseArray<ArrayList<ContactListsData>>) obj));
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT `_id`,`status_id`,`type`,`lookup`,`contact_id`,`display_name`,`message_id` FROM `contact_lists_2` WHERE `status_id` IN (");
        StringUtil.appendPlaceholders(sb, map.size());
        sb.append(")");
        SQLiteStatement statement = connection.prepare(sb.toString());
        int argIndex = 1;
        for (int i = 0; i < map.size(); i++) {
            statement.bindLong(argIndex, map.keyAt(i));
            argIndex++;
        }
        try {
            int statusIdIndex = SQLiteStatementUtil.getColumnIndex(statement, "status_id");
            if (statusIdIndex == -1) {
                return;
            }
            // Positions 0 to 6 follow the SELECT list. type, contact_id and message_id are read as
            // int with no null check, while _id, lookup and display_name keep NULL as null.
            while (statement.step()) {
                ArrayList<ContactListsData> contactLists = map.get(statement.getLong(statusIdIndex));
                if (contactLists != null) {
                    Integer id = statement.isNull(0) ? null : Integer.valueOf((int) statement.getLong(0));
                    int statusId = (int) statement.getLong(1);
                    int type = (int) statement.getLong(2);
                    String lookup;
                    if (statement.isNull(3)) {
                        lookup = null;
                    } else {
                        lookup = statement.getText(3);
                    }
                    int contactId = (int) statement.getLong(4);
                    String displayName = statement.isNull(5) ? null : statement.getText(5);
                    int messageId = (int) statement.getLong(6);
                    contactLists.add(new ContactListsData(id, statusId, type, lookup, contactId, displayName, messageId));
                }
            }
        } finally {
            statement.close();
        }
    }

    /**
     * Resolves message rows by their own _id rather than by a status key. Each key in map starts
     * with a null value, which is replaced in place with its MessageData; keys without a matching
     * row keep null.
     */
    private void populateMessages(SQLiteConnection connection, LongSparseArray<MessageData> map) {
        if (map.isEmpty()) {
            return;
        }
        // Too many keys for one query: fetch them in chunks
        if (map.size() > 999) {
            // false tells RelationUtil that each key maps to one object, not a list; each chunk
            // comes back through loadMessages.
            RelationUtil.recursiveFetchLongSparseArray(map, false, obj -> loadMessages(connection, (LongSparseArray<MessageData>) obj));
            return;
        }
        StringBuilder sb = new StringBuilder();
        // The keys here are the message_id values collected from statuses, matched against
        // messages._id.
        sb.append("SELECT `_id`,`_type`,`_message`,`_statusId` FROM `messages` WHERE `_id` IN (");
        StringUtil.appendPlaceholders(sb, map.size());
        sb.append(")");
        SQLiteStatement statement = connection.prepare(sb.toString());
        int argIndex = 1;
        for (int i = 0; i < map.size(); i++) {
            statement.bindLong(argIndex, map.keyAt(i));
            argIndex++;
        }
        try {
            int idIndex = SQLiteStatementUtil.getColumnIndex(statement, "_id");
            if (idIndex == -1) {
                return;
            }
            while (statement.step()) {
                Long key = statement.isNull(idIndex) ? null : Long.valueOf(statement.getLong(idIndex));
                // containsKey is used instead of a null check on get, because every requested key
                // still holds its null placeholder until its row is read.
                if (key != null && map.containsKey(key.longValue())) {
                    Integer id = statement.isNull(0) ? null : Integer.valueOf((int) statement.getLong(0));
                    int type = (int) statement.getLong(1);
                    String message;
                    if (statement.isNull(2)) {
                        message = null;
                    } else {
                        message = statement.getText(2);
                    }
                    // The fourth column, _statusId, is read as an int with no null check, and the
                    // result overwrites the placeholder for this key.
                    MessageData messageData = new MessageData(id, type, message, (int) statement.getLong(3));
                    map.put(key.longValue(), messageData);
                }
            }
        } finally {
            statement.close();
        }
    }

    /**
     * Chunk callback for RelationUtil. It forwards to populateBlockLists and returns kotlin.Unit
     * so it fits the Kotlin function type the utility expects.
     */
    private kotlin.Unit loadBlockLists(SQLiteConnection connection, LongSparseArray<ArrayList<BlockListData>> map) {
        populateBlockLists(connection, map);
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Chunk callback for contact lists; it returns kotlin.Unit for the same reason.
     */
    private kotlin.Unit loadContactLists(SQLiteConnection connection, LongSparseArray<ArrayList<ContactListsData>> map) {
        populateContactLists(connection, map);
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Chunk callback for messages; it returns kotlin.Unit for the same reason.
     */
    private kotlin.Unit loadMessages(SQLiteConnection connection, LongSparseArray<MessageData> map) {
        populateMessages(connection, map);
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Builds one AutoResponderConfig per visible status of the given type, in two passes over one
     * statement. Resetting rather than re-preparing the statement means both passes read the same
     * rows under the same binding.
     */
    private List<AutoResponderConfig> queryByType(int type, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare("SELECT * FROM statuses WHERE type = ? AND visible = 1");
        try {
            statement.bindLong(1, type);
            // These lookups throw if a statuses column is missing, before any related query runs.
            int idIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
            int typeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "type");
            int nameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
            int messageIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "message_id");
            int isDefaultIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_default");
            int keywordsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "keywords");
            int keywordPartIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_keyword_part_of_sentence");
            int visibleIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "visible");
            int callsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_calls");
            int smsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_sms");
            int whatsappIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_whatsapp");
            int whatsappBusinessIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_whatsapp_business");
            int facebookIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_facebook");
            int googleVoiceIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_google_voice");
            int hangoutsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_hangouts");
            int instagramIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_instagram");
            int telegramIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_telegram");
            int linkedinIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_linkedin");
            int viberIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_viber");
            int skypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_skype");
            int lineIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_line");
            int kakaoTalkIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_kakao_talk");
            int signalIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_signal");
            int discordIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_discord");
            int msTeamsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "respond_to_ms_teams");
            // Three key maps: messages keyed by each status's message_id, and contact and block
            // lists both keyed by the status _id.
            LongSparseArray<MessageData> messages = new LongSparseArray<>();
            LongSparseArray<ArrayList<ContactListsData>> contactLists = new LongSparseArray<>();
            LongSparseArray<ArrayList<BlockListData>> blockLists = new LongSparseArray<>();
            // First pass collects the keys of the related rows
            while (statement.step()) {
                // Repeated message_ids collapse into one key, e.g. two statuses sharing message 12
                // cause one lookup. Putting null marks the key as wanted for populateMessages.
                messages.put(statement.getLong(messageIdIndex), null);
                Long contactKey = statement.isNull(idIndex) ? null : Long.valueOf(statement.getLong(idIndex));
                // The containsKey check keeps the first list for a repeated _id instead of
                // replacing it; a NULL _id gets no entry.
                if (contactKey != null && !contactLists.containsKey(contactKey.longValue())) {
                    contactLists.put(contactKey.longValue(), new ArrayList<>());
                }
                Long blockKey = statement.isNull(idIndex) ? null : Long.valueOf(statement.getLong(idIndex));
                if (blockKey != null && !blockLists.containsKey(blockKey.longValue())) {
                    blockLists.put(blockKey.longValue(), new ArrayList<>());
                }
            }
            // reset() rewinds the statement so the second loop reads the rows again. SQLite keeps
            // bindings across a reset, so the type value stays bound.
            statement.reset();
            // The related rows must be loaded here, between the passes, so the maps are full
            // before the second loop reads them.
            populateMessages(connection, messages);
            populateContactLists(connection, contactLists);
            populateBlockLists(connection, blockLists);
            ArrayList<AutoResponderConfig> configs = new ArrayList<>();
            while (statement.step()) {
                Status status = new Status(statement.isNull(idIndex) ? null : Integer.valueOf((int) statement.getLong(idIndex)), statement.isNull(typeIndex) ? null : Integer.valueOf((int) statement.getLong(typeIndex)), statement.isNull(nameIndex) ? null : statement.getText(nameIndex), (int) statement.getLong(messageIdIndex), (int) statement.getLong(isDefaultIndex), statement.isNull(keywordsIndex) ? null : statement.getText(keywordsIndex), (int) statement.getLong(keywordPartIndex), (int) statement.getLong(visibleIndex), (int) statement.getLong(callsIndex), (int) statement.getLong(smsIndex), (int) statement.getLong(whatsappIndex), (int) statement.getLong(whatsappBusinessIndex), (int) statement.getLong(facebookIndex), (int) statement.getLong(googleVoiceIndex), (int) statement.getLong(hangoutsIndex), (int) statement.getLong(instagramIndex), (int) statement.getLong(telegramIndex), (int) statement.getLong(linkedinIndex), (int) statement.getLong(viberIndex), (int) statement.getLong(skypeIndex), (int) statement.getLong(lineIndex), (int) statement.getLong(kakaoTalkIndex), (int) statement.getLong(signalIndex), (int) statement.getLong(discordIndex), (int) statement.getLong(msTeamsIndex));
                // A message_id with no messages row yields null here, and the config carries a
                // null message.
                MessageData message = messages.get(statement.getLong(messageIdIndex));
                Long contactKey = statement.isNull(idIndex) ? null : Long.valueOf(statement.getLong(idIndex));
                // A status with a null _id gets a fresh empty list for both contacts and blocks,
                // since no key was collected for it.
                ArrayList<ContactListsData> contacts = contactKey != null ? contactLists.get(contactKey.longValue()) : new ArrayList<>();
                Long blockKey = statement.isNull(idIndex) ? null : Long.valueOf(statement.getLong(idIndex));
                ArrayList<BlockListData> blocks = blockKey != null ? blockLists.get(blockKey.longValue()) : new ArrayList<>();
                // contacts and blocks are the same list objects held in the key maps, shared by
                // every status with the same _id.
                configs.add(new AutoResponderConfig(status, message, contacts, blocks));
            }
            // An empty result set gives an empty list, after the populate calls have returned
            // early on their empty maps.
            return configs;
        } finally {
            statement.close();
        }
    }

    /**
     * Returns the row id that the insert adapter reports for the INSERT OR REPLACE of this Status.
     */
    private Long insertAndReturnId(Status status, SQLiteConnection connection) {
        return this.__insertAdapterOfStatus.insertAndReturnId(connection, status);
    }

    /**
     * Runs the UPDATE OR ABORT adapter for this Status. Its changed-row count is dropped, and
     * kotlin.Unit is returned so the lambda has the result performSuspending expects.
     */
    private kotlin.Unit updateRow(Status status, SQLiteConnection connection) {
        this.__updateAdapterOfStatus.handle(connection, status);
        return kotlin.Unit.INSTANCE;
    }
}
