package database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.zalneren.callsautoresponder.db.AppDatabase;

/**
 * The reply texts of statuses (table messages) as the older import names them: a status's
 * "keyword" is the message row its message_id points at.
 */
public class KeywordDao {

    private final AppDatabase database;

    public KeywordDao(AppDatabase database) {
        this.database = database;
    }

    /** Adds a message row; returns its id, or -1. */
    public long insertKeyword(int type, String text, int statusId) {
        return database.getMessagesTable().addMessage(type, text, statusId);
    }

    public void updateKeyword(int keywordId, int type, String text) {
        database.getMessagesTable().updateMessage(keywordId, type, text);
    }

    /** Makes the message the status's reply; false when the status or the message is missing. */
    public boolean linkKeyword(int statusId, int keywordId) {
        SupportSQLiteDatabase db = database.getDatabase();
        ContentValues status = new ContentValues();
        status.put("message_id", keywordId);
        ContentValues message = new ContentValues();
        message.put("_statusId", statusId);
        db.beginTransaction();
        try {
            boolean linked = db.update("statuses", SQLiteDatabase.CONFLICT_ABORT, status, "_id = ?", new Object[]{statusId}) == 1
                    && db.update("messages", SQLiteDatabase.CONFLICT_ABORT, message, "_id = ?", new Object[]{keywordId}) == 1;
            if (linked) {
                db.setTransactionSuccessful();
            }
            return linked;
        } finally {
            db.endTransaction();
        }
    }
}
