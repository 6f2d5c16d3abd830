/*
 * Reads and writes rows of the profilers table through Room's SQLite connection API, and builds
 * profile rows together with their related status, message, contact-list and block-list rows. Each
 * public method hands one block to DBUtil or FlowUtil, which supplies the connection. The block
 * prepares a statement, binds arguments, steps it and closes it in a finally clause. Queries that
 * return nested objects run in two passes: collect foreign keys into a LongSparseArray, reset the
 * statement, fill that array through the private load helpers, then step again and pair each row
 * with the value found. The two adapters built in the constructor hold the shared whole-row
 * binding for insert and update.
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
import java.util.Iterator;
import java.util.List;

import app.data.model.AutoResponderConfig;
import app.data.model.BlockListData;
import app.data.model.ContactListsData;
import app.data.model.MessageData;
import app.data.model.ProfileAndStatus;
import app.data.model.ProfileDetails;
import app.data.model.ProfilesData;
import app.data.model.Status;




/**
 * Implements SettingsDao. Its only fields are the database and two statement adapters, all final
 * and set once in the constructor. All other state lives in local variables of a single call.
 */
public final class ProfilerDao implements SettingsDao {
   /**
    * Source of connections for every block below. DBUtil and FlowUtil open and release the
    * connection, so no method in this class closes it.
    */
   private final RoomDatabase database;
   /**
    * Used by insertProfiler, which saveProfile runs. It is built once so the INSERT text and its
    * positional binding stay in one place.
    */
   private final EntityInsertAdapter insertAdapter;
   /**
    * Used only by updateProfiler, which insertProfile runs. It carries the UPDATE text and a
    * binding that adds the WHERE argument after the 25 column values.
    */
   private final EntityDeleteOrUpdateAdapter updateAdapter;

   /**
    * Builds both adapters eagerly. Each adapter has its own copy of the binding routine. Binding
    * is by position, so each routine must list columns in exactly the order its SQL text names
    * them; a column added to one SQL string needs matching changes in both routines.
    */
   public ProfilerDao(RoomDatabase database) {
      this.database = database;
      this.insertAdapter = new EntityInsertAdapter() {
         // The adapter passes each entity it writes to this method. The cast assumes callers only
         // hand it ProfilesData; any other type fails with ClassCastException before anything is
         // bound.
         @Override
         protected void bind(SQLiteStatement statement, Object entity) {
            bindProfile(statement, (ProfilesData) entity);
         }

         // OR REPLACE means that when a row with the same _id already exists, SQLite removes it
         // and writes the new row. Saving a profile with an existing id therefore overwrites every
         // column instead of failing on the key.
         @Override
         protected String createQuery() {
            // Twenty-five placeholders, one per listed column. Placeholder n takes the value bound
            // at position n by bindProfile below.
            return "INSERT OR REPLACE INTO `profilers` (`_id`,`status_id`,`status_type`,`active`,`working`,`start_time`,`end_time`,`start_date`,`end_date`,`has_alarm`,`is_repeat`,`repeat_0`,`repeat_1`,`repeat_2`,`repeat_3`,`repeat_4`,`repeat_5`,`repeat_6`,`is_default`,`repeat_monthly`,`repeat_yearly`,`last_run_id`,`sender_type`,`is_temporary`,`bluetooth_devices`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         // Binds the profile by position, 1 to 25, in the column order of the INSERT text. The
         // nullable fields are the row id, the four time and date strings and the bluetooth device
         // string; each becomes NULL when its getter returns null. Every other field is bound
         // directly as an integer. A profile with no row id binds NULL at position 1, and
         // insertProfiler then returns the row id SQLite recorded for the insert.
         protected void bindProfile(SQLiteStatement statement, ProfilesData profile) {
            if (profile.getRowId() == null) {
               statement.bindNull(1);
            } else {
               // The Integer row id is unboxed to int and widened back to long for binding.
               // Position 1 is _id.
               statement.bindLong(1, profile.getRowId().intValue());
            }

            // Positions 2 to 5 hold the status id, status type, active flag and working flag. They
            // are bound as integers with no null branch.
            statement.bindLong(2, profile.getStatusId());
            statement.bindLong(3, profile.getStatusTypeValue());
            statement.bindLong(4, profile.getActive());
            statement.bindLong(5, profile.getWorking());
            // Positions 6 to 9 hold start and end time and start and end date as text. Each is
            // stored as NULL when its getter returns null, so readers must check for NULL rather
            // than an empty string.
            if (profile.getStartTimeValue() == null) {
               statement.bindNull(6);
            } else {
               statement.bindText(6, profile.getStartTimeValue());
            }

            if (profile.getEndTimeValue() == null) {
               statement.bindNull(7);
            } else {
               statement.bindText(7, profile.getEndTimeValue());
            }

            if (profile.getStartDateValue() == null) {
               statement.bindNull(8);
            } else {
               statement.bindText(8, profile.getStartDateValue());
            }

            if (profile.getEndDateValue() == null) {
               statement.bindNull(9);
            } else {
               statement.bindText(9, profile.getEndDateValue());
            }

            // Positions 10 to 24 hold the alarm, repeat and bookkeeping flags, one per column in
            // the INSERT list. repeat_0 to repeat_6 occupy positions 12 to 18, and last_run_id is
            // position 22.
            statement.bindLong(10, profile.getHasAlarm());
            statement.bindLong(11, profile.getIsRepeat());
            statement.bindLong(12, profile.getRepeat0());
            statement.bindLong(13, profile.getRepeat1());
            statement.bindLong(14, profile.getRepeat2());
            statement.bindLong(15, profile.getRepeat3());
            statement.bindLong(16, profile.getRepeat4());
            statement.bindLong(17, profile.getRepeat5());
            statement.bindLong(18, profile.getRepeat6());
            statement.bindLong(19, profile.getIsDefault());
            statement.bindLong(20, profile.getRepeatMonthly());
            statement.bindLong(21, profile.getRepeatYearly());
            statement.bindLong(22, profile.getLastRunId());
            statement.bindLong(23, profile.getSenderTypeValue());
            statement.bindLong(24, profile.getIsTemporary());
            // Position 25 is the last placeholder. A null bluetooth device string is stored as
            // NULL.
            if (profile.getBluetoothDevices() == null) {
               statement.bindNull(25);
            } else {
               statement.bindText(25, profile.getBluetoothDevices());
            }

         }
      };
      this.updateAdapter = new EntityDeleteOrUpdateAdapter() {
         // Same entry point as the insert adapter's bind, with the same cast. Any entity that is
         // not ProfilesData fails here.
         @Override
         protected void bind(SQLiteStatement statement, Object entity) {
            bindProfile(statement, (ProfilesData) entity);
         }

         // OR ABORT makes a constraint violation abort this statement with an error. The row to
         // change is picked by the WHERE clause. _id is also rewritten in SET, but both values
         // come from getRowId, so the id itself never moves. A profile whose id matches no row
         // changes nothing.
         @Override
         protected String createQuery() {
            return "UPDATE OR ABORT `profilers` SET `_id` = ?,`status_id` = ?,`status_type` = ?,`active` = ?,`working` = ?,`start_time` = ?,`end_time` = ?,`start_date` = ?,`end_date` = ?,`has_alarm` = ?,`is_repeat` = ?,`repeat_0` = ?,`repeat_1` = ?,`repeat_2` = ?,`repeat_3` = ?,`repeat_4` = ?,`repeat_5` = ?,`repeat_6` = ?,`is_default` = ?,`repeat_monthly` = ?,`repeat_yearly` = ?,`last_run_id` = ?,`sender_type` = ?,`is_temporary` = ?,`bluetooth_devices` = ? WHERE `_id` = ?";
         }

         // Positions 1 to 25 repeat the insert binding exactly, value for value. The only addition
         // is position 26, which feeds the WHERE clause. Both routines must change together when a
         // column is added or reordered.
         protected void bindProfile(SQLiteStatement statement, ProfilesData profile) {
            if (profile.getRowId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindLong(1, profile.getRowId().intValue());
            }

            statement.bindLong(2, profile.getStatusId());
            statement.bindLong(3, profile.getStatusTypeValue());
            statement.bindLong(4, profile.getActive());
            statement.bindLong(5, profile.getWorking());
            if (profile.getStartTimeValue() == null) {
               statement.bindNull(6);
            } else {
               statement.bindText(6, profile.getStartTimeValue());
            }

            if (profile.getEndTimeValue() == null) {
               statement.bindNull(7);
            } else {
               statement.bindText(7, profile.getEndTimeValue());
            }

            if (profile.getStartDateValue() == null) {
               statement.bindNull(8);
            } else {
               statement.bindText(8, profile.getStartDateValue());
            }

            if (profile.getEndDateValue() == null) {
               statement.bindNull(9);
            } else {
               statement.bindText(9, profile.getEndDateValue());
            }

            statement.bindLong(10, profile.getHasAlarm());
            statement.bindLong(11, profile.getIsRepeat());
            statement.bindLong(12, profile.getRepeat0());
            statement.bindLong(13, profile.getRepeat1());
            statement.bindLong(14, profile.getRepeat2());
            statement.bindLong(15, profile.getRepeat3());
            statement.bindLong(16, profile.getRepeat4());
            statement.bindLong(17, profile.getRepeat5());
            statement.bindLong(18, profile.getRepeat6());
            statement.bindLong(19, profile.getIsDefault());
            statement.bindLong(20, profile.getRepeatMonthly());
            statement.bindLong(21, profile.getRepeatYearly());
            statement.bindLong(22, profile.getLastRunId());
            statement.bindLong(23, profile.getSenderTypeValue());
            statement.bindLong(24, profile.getIsTemporary());
            if (profile.getBluetoothDevices() == null) {
               statement.bindNull(25);
            } else {
               statement.bindText(25, profile.getBluetoothDevices());
            }

            // WHERE `_id` = ?
            if (profile.getRowId() == null) {
               // With a null row id the WHERE clause becomes _id = NULL, which is never true in
               // SQL. Updating a profile that was never saved therefore changes no row and raises
               // no error.
               statement.bindNull(26);
            } else {
               statement.bindLong(26, profile.getRowId().intValue());
            }

         }
      };
   }

   /**
    * Fills a map from status id to a list with the block_lists rows of those statuses. Every key
    * must already hold an ArrayList. A row whose status id has no list in the map is skipped. The
    * lists are appended to, never cleared, so calling this twice with the same map adds each row
    * twice.
    */
   private void loadBlockLists(SQLiteConnection connection, LongSparseArray map) {
      // With no keys there is nothing to look up. Returning here also avoids building an IN clause
      // with no placeholders.
      if (map.isEmpty()) {
         return;
      }
      // Too many keys for one query: load in chunks
      if (map.size() > 999) {
         RelationUtil.recursiveFetchLongSparseArray(map, true, chunk -> loadBlockListsInTx(connection, (LongSparseArray) chunk));
         return;
      }
      // Builds SELECT ... IN (...) with one placeholder per key. For three keys the clause ends in
      // IN (?,?,?).
      StringBuilder builder = new StringBuilder();
      builder.append("SELECT `_id`,`status_id`,`phone`,`start_range`,`end_range` FROM `block_lists` WHERE `status_id` IN (");
      StringUtil.appendPlaceholders(builder, map.size());
      SQLiteStatement statement = connection.prepare(builder.append(")").toString());
      // Placeholders are numbered from 1, so the key at map index i is bound at position i + 1.
      int argIndex = 1;
      for (int i = 0; i < map.size(); i++) {
         statement.bindLong(argIndex, map.keyAt(i));
         argIndex++;
      }
      try {
         // Looked up by name because rows are routed to lists by status_id. If the column were
         // missing, the -1 guard returns with every list still empty, and the finally clause still
         // closes the statement.
         int statusIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "status_id");
         if (statusIdColumn == -1) {
            return;
         }
         while (statement.step()) {
            // The long status id is the map key. get returns null for a status id the caller did
            // not ask for, and that row is then dropped.
            ArrayList list = (ArrayList) map.get(statement.getLong(statusIdColumn));
            if (list != null) {
               // Columns are read by fixed position in SELECT order: 0 _id, 1 status_id, 2 phone,
               // 3 start_range, 4 end_range. Reordering the SELECT list requires changing these
               // indexes.
               Integer rowId = statement.isNull(0) ? null : Integer.valueOf((int) statement.getLong(0));
               int statusId = (int) statement.getLong(1);
               String phone = statement.isNull(2) ? null : statement.getText(2);
               String startRange = statement.isNull(3) ? null : statement.getText(3);
               String endRange = statement.isNull(4) ? null : statement.getText(4);
               list.add(new BlockListData(rowId, statusId, phone, startRange, endRange));
            }
         }
      } finally {
         statement.close();
      }
   }

   /**
    * Same pattern as loadBlockLists, over contact_lists_2. Each row is appended to the list stored
    * under its status_id, and rows for unknown status ids are skipped. Lists are appended to, so
    * callers pass fresh empty lists.
    */
   private void loadContactLists(SQLiteConnection connection, LongSparseArray map) {
      if (map.isEmpty()) {
         return;
      }
      // Too many keys for one query: load in chunks
      if (map.size() > 999) {
         // Chunked exactly as in loadBlockLists. The values are shared lists filled in place, so
         // the flag is true.
         RelationUtil.recursiveFetchLongSparseArray(map, true, chunk -> loadContactListsInTx(connection, (LongSparseArray) chunk));
         return;
      }
      StringBuilder builder = new StringBuilder();
      builder.append("SELECT `_id`,`status_id`,`type`,`lookup`,`contact_id`,`display_name`,`message_id` FROM `contact_lists_2` WHERE `status_id` IN (");
      StringUtil.appendPlaceholders(builder, map.size());
      SQLiteStatement statement = connection.prepare(builder.append(")").toString());
      int argIndex = 1;
      for (int i = 0; i < map.size(); i++) {
         statement.bindLong(argIndex, map.keyAt(i));
         argIndex++;
      }
      try {
         // A missing status_id column leaves every list empty instead of throwing.
         int statusIdColumn = SQLiteStatementUtil.getColumnIndex(statement, "status_id");
         if (statusIdColumn == -1) {
            return;
         }
         while (statement.step()) {
            ArrayList list = (ArrayList) map.get(statement.getLong(statusIdColumn));
            if (list != null) {
               // Column positions follow the SELECT list: type, contact_id and message_id are read
               // as ints, while lookup and display_name may be NULL and come back as null.
               Integer rowId = statement.isNull(0) ? null : Integer.valueOf((int) statement.getLong(0));
               int statusId = (int) statement.getLong(1);
               int type = (int) statement.getLong(2);
               String lookup = statement.isNull(3) ? null : statement.getText(3);
               int contactId = (int) statement.getLong(4);
               String displayName = statement.isNull(5) ? null : statement.getText(5);
               int messageId = (int) statement.getLong(6);
               list.add(new ContactListsData(rowId, statusId, type, lookup, contactId, displayName, messageId));
            }
         }
      } finally {
         statement.close();
      }
   }

   /**
    * Unlike the list loaders, this one replaces values. Keys are message _id values, each mapped
    * to null by the caller. Each row found overwrites its key's value with a MessageData. Keys
    * with no messages row keep null, which callers read as "no message".
    */
   private void loadMessages(SQLiteConnection connection, LongSparseArray map) {
      if (map.isEmpty()) {
         return;
      }
      // Too many keys for one query: load in chunks
      if (map.size() > 999) {
         // The flag is false because values are replaced rather than appended to. Each chunk's
         // results must therefore be copied back into the caller's map instead of relying on
         // shared list objects.
         RelationUtil.recursiveFetchLongSparseArray(map, false, chunk -> loadMessagesInTx(connection, (LongSparseArray) chunk));
         return;
      }
      StringBuilder builder = new StringBuilder();
      builder.append("SELECT `_id`,`_type`,`_message`,`_statusId` FROM `messages` WHERE `_id` IN (");
      StringUtil.appendPlaceholders(builder, map.size());
      SQLiteStatement statement = connection.prepare(builder.append(")").toString());
      int argIndex = 1;
      for (int i = 0; i < map.size(); i++) {
         statement.bindLong(argIndex, map.keyAt(i));
         argIndex++;
      }
      try {
         // Rows are matched back to keys by _id, the same column the IN clause filters on.
         int keyColumn = SQLiteStatementUtil.getColumnIndex(statement, "_id");
         if (keyColumn == -1) {
            return;
         }
         while (statement.step()) {
            Long key = statement.isNull(keyColumn) ? null : statement.getLong(keyColumn);
            // The test uses containsKey rather than checking the value from get, because every
            // value is still the null placeholder at this point.
            if (key != null && map.containsKey(key)) {
               Integer rowId = statement.isNull(0) ? null : Integer.valueOf((int) statement.getLong(0));
               int type = (int) statement.getLong(1);
               String message = statement.isNull(2) ? null : statement.getText(2);
               int statusId = (int) statement.getLong(3);
               MessageData messageData = new MessageData(rowId, type, message, statusId);
               // put on an existing key overwrites that key's value, so this replaces the null
               // placeholder in place.
               map.put(key, messageData);
            }
         }
      } finally {
         statement.close();
      }
   }

   /**
    * Replaces each key's null placeholder with a Status built from the statuses row with that _id.
    * Keys without a row keep null. All 25 columns are read by position 0 to 24, in SELECT order.
    */
   private void loadStatuses(SQLiteConnection connection, LongSparseArray map) {
      if (map.isEmpty()) {
         return;
      }
      // Too many keys for one query: load in chunks
      if (map.size() > 999) {
         // Values are replaced, not appended to, so the flag is false, as in loadMessages.
         RelationUtil.recursiveFetchLongSparseArray(map, false, chunk -> loadStatusesInTx(connection, (LongSparseArray) chunk));
         return;
      }
      StringBuilder builder = new StringBuilder();
      builder.append("SELECT `_id`,`type`,`name`,`message_id`,`is_default`,`keywords`,`is_keyword_part_of_sentence`,`visible`,`respond_to_calls`,`respond_to_sms`,`respond_to_whatsapp`,`respond_to_whatsapp_business`,`respond_to_facebook`,`respond_to_google_voice`,`respond_to_hangouts`,`respond_to_instagram`,`respond_to_telegram`,`respond_to_linkedin`,`respond_to_viber`,`respond_to_skype`,`respond_to_line`,`respond_to_kakao_talk`,`respond_to_signal`,`respond_to_discord`,`respond_to_ms_teams` FROM `statuses` WHERE `_id` IN (");
      StringUtil.appendPlaceholders(builder, map.size());
      SQLiteStatement statement = connection.prepare(builder.append(")").toString());
      int argIndex = 1;
      for (int i = 0; i < map.size(); i++) {
         statement.bindLong(argIndex, map.keyAt(i));
         argIndex++;
      }
      try {
         int keyColumn = SQLiteStatementUtil.getColumnIndex(statement, "_id");
         if (keyColumn == -1) {
            return;
         }
         while (statement.step()) {
            Long key = statement.isNull(keyColumn) ? null : statement.getLong(keyColumn);
            // Same containsKey test as in loadMessages, since each value is still null until this
            // row replaces it.
            if (key != null && map.containsKey(key)) {
               Integer rowId = statement.isNull(0) ? null : Integer.valueOf((int) statement.getLong(0));
               // type is read as a nullable Integer, unlike the int flags that follow, because the
               // column may hold NULL.
               Integer type = statement.isNull(1) ? null : Integer.valueOf((int) statement.getLong(1));
               String name = statement.isNull(2) ? null : statement.getText(2);
               int messageId = (int) statement.getLong(3);
               int isDefault = (int) statement.getLong(4);
               String keywords = statement.isNull(5) ? null : statement.getText(5);
               int isKeywordPartOfSentence = (int) statement.getLong(6);
               int visible = (int) statement.getLong(7);
               // Positions 8 to 24 are the per-channel response flags, read as ints in SELECT
               // order. The Status constructor takes them in that same order, so a new channel
               // column must be added in both places.
               int respondToCalls = (int) statement.getLong(8);
               int respondToSms = (int) statement.getLong(9);
               int respondToWhatsapp = (int) statement.getLong(10);
               int respondToWhatsappBusiness = (int) statement.getLong(11);
               int respondToFacebook = (int) statement.getLong(12);
               int respondToGoogleVoice = (int) statement.getLong(13);
               int respondToHangouts = (int) statement.getLong(14);
               int respondToInstagram = (int) statement.getLong(15);
               int respondToTelegram = (int) statement.getLong(16);
               int respondToLinkedin = (int) statement.getLong(17);
               int respondToViber = (int) statement.getLong(18);
               int respondToSkype = (int) statement.getLong(19);
               int respondToLine = (int) statement.getLong(20);
               int respondToKakaoTalk = (int) statement.getLong(21);
               int respondToSignal = (int) statement.getLong(22);
               int respondToDiscord = (int) statement.getLong(23);
               int respondToMsTeams = (int) statement.getLong(24);
               Status status = new Status(rowId, type, name, messageId, isDefault, keywords, isKeywordPartOfSentence,
                       visible, respondToCalls, respondToSms, respondToWhatsapp, respondToWhatsappBusiness,
                       respondToFacebook, respondToGoogleVoice, respondToHangouts, respondToInstagram,
                       respondToTelegram, respondToLinkedin, respondToViber, respondToSkype, respondToLine,
                       respondToKakaoTalk, respondToSignal, respondToDiscord, respondToMsTeams);
               map.put(key, status);
            }
         }
      } finally {
         statement.close();
      }
   }

   /**
    * Turns a map of status id to null into status id to AutoResponderConfig. Each config bundles
    * the Status with its message and with its contact and block lists. The statuses query is
    * stepped twice: first to collect message ids and per-status list keys, then, after the related
    * loads, to build the configs. The related maps must be filled before the second pass reads
    * them.
    */
   private void loadProfileDetails(SQLiteConnection connection, LongSparseArray map) {
      if (map.isEmpty()) {
         return;
      }
      // Too many keys for one query: load in chunks
      if (map.size() > 999) {
         // Values are replaced, so the flag is false, as in loadStatuses.
         RelationUtil.recursiveFetchLongSparseArray(map, false, chunk -> loadProfileDetailsInTx(connection, (LongSparseArray) chunk));
         return;
      }
      StringBuilder builder = new StringBuilder();
      // Same SELECT list as loadStatuses, so column positions 0 to 24 mean the same in both
      // methods.
      builder.append("SELECT `_id`,`type`,`name`,`message_id`,`is_default`,`keywords`,`is_keyword_part_of_sentence`,`visible`,`respond_to_calls`,`respond_to_sms`,`respond_to_whatsapp`,`respond_to_whatsapp_business`,`respond_to_facebook`,`respond_to_google_voice`,`respond_to_hangouts`,`respond_to_instagram`,`respond_to_telegram`,`respond_to_linkedin`,`respond_to_viber`,`respond_to_skype`,`respond_to_line`,`respond_to_kakao_talk`,`respond_to_signal`,`respond_to_discord`,`respond_to_ms_teams` FROM `statuses` WHERE `_id` IN (");
      StringUtil.appendPlaceholders(builder, map.size());
      SQLiteStatement statement = connection.prepare(builder.append(")").toString());
      int argIndex = 1;
      for (int i = 0; i < map.size(); i++) {
         statement.bindLong(argIndex, map.keyAt(i));
         argIndex++;
      }
      try {
         // A missing _id column returns with every key still null.
         int keyColumn = SQLiteStatementUtil.getColumnIndex(statement, "_id");
         if (keyColumn == -1) {
            return;
         }
         // messages maps a message_id to a MessageData. The other two maps take a status _id to
         // its list of related rows.
         LongSparseArray messages = new LongSparseArray();
         LongSparseArray contactListsMap = new LongSparseArray();
         LongSparseArray blockListsMap = new LongSparseArray();
         // First pass: collect the keys of the related rows
         while (statement.step()) {
            // Column 3 is message_id. Putting the same id again just overwrites null with null, so
            // repeated ids collapse to one lookup key.
            messages.put(statement.getLong(3), null);
            // Column 0 is the status _id. It keys both list maps because contact-list and
            // block-list rows point back to their status through status_id.
            Long contactKey = statement.isNull(0) ? null : statement.getLong(0);
            // The containsKey test keeps one list per status even if the same id appeared twice.
            if (contactKey != null && !contactListsMap.containsKey(contactKey)) {
               contactListsMap.put(contactKey, new ArrayList<>());
            }
            Long blockKey = statement.isNull(0) ? null : statement.getLong(0);
            if (blockKey != null && !blockListsMap.containsKey(blockKey)) {
               blockListsMap.put(blockKey, new ArrayList<>());
            }
         }
         // Rewinds the statement so the second pass sees the same result rows. The IN bindings set
         // above stay in place, because a reset does not clear them.
         statement.reset();
         // The three related loads must finish here. After this line, the second pass only reads
         // from their maps.
         loadMessages(connection, messages);
         loadContactLists(connection, contactListsMap);
         loadBlockLists(connection, blockListsMap);
         while (statement.step()) {
            Long key = statement.isNull(keyColumn) ? null : statement.getLong(keyColumn);
            // Only keys the caller asked for are filled. Any extra row is ignored.
            if (key != null && map.containsKey(key)) {
               Integer rowId = statement.isNull(0) ? null : Integer.valueOf((int) statement.getLong(0));
               Integer type = statement.isNull(1) ? null : Integer.valueOf((int) statement.getLong(1));
               String name = statement.isNull(2) ? null : statement.getText(2);
               int messageId = (int) statement.getLong(3);
               int isDefault = (int) statement.getLong(4);
               String keywords = statement.isNull(5) ? null : statement.getText(5);
               int isKeywordPartOfSentence = (int) statement.getLong(6);
               int visible = (int) statement.getLong(7);
               int respondToCalls = (int) statement.getLong(8);
               int respondToSms = (int) statement.getLong(9);
               int respondToWhatsapp = (int) statement.getLong(10);
               int respondToWhatsappBusiness = (int) statement.getLong(11);
               int respondToFacebook = (int) statement.getLong(12);
               int respondToGoogleVoice = (int) statement.getLong(13);
               int respondToHangouts = (int) statement.getLong(14);
               int respondToInstagram = (int) statement.getLong(15);
               int respondToTelegram = (int) statement.getLong(16);
               int respondToLinkedin = (int) statement.getLong(17);
               int respondToViber = (int) statement.getLong(18);
               int respondToSkype = (int) statement.getLong(19);
               int respondToLine = (int) statement.getLong(20);
               int respondToKakaoTalk = (int) statement.getLong(21);
               int respondToSignal = (int) statement.getLong(22);
               int respondToDiscord = (int) statement.getLong(23);
               int respondToMsTeams = (int) statement.getLong(24);
               Status status = new Status(rowId, type, name, messageId, isDefault, keywords, isKeywordPartOfSentence,
                       visible, respondToCalls, respondToSms, respondToWhatsapp, respondToWhatsappBusiness,
                       respondToFacebook, respondToGoogleVoice, respondToHangouts, respondToInstagram,
                       respondToTelegram, respondToLinkedin, respondToViber, respondToSkype, respondToLine,
                       respondToKakaoTalk, respondToSignal, respondToDiscord, respondToMsTeams);
               // Looks up the message by this row's message_id. The result is null when no
               // messages row had that id.
               MessageData message = (MessageData) messages.get(statement.getLong(3));
               Long contactKey = statement.isNull(0) ? null : statement.getLong(0);
               // A null status id gets a fresh empty list. Otherwise the list filled by
               // loadContactLists is used, and it is empty when the status has no contact rows.
               ArrayList contactLists = contactKey != null ? (ArrayList) contactListsMap.get(contactKey.longValue()) : new ArrayList<>();
               Long blockKey = statement.isNull(0) ? null : statement.getLong(0);
               // Same choice for block lists. With a non-null key the list always exists, because
               // the first pass created one for every status id it saw.
               ArrayList blockLists = blockKey != null ? (ArrayList) blockListsMap.get(blockKey.longValue()) : new ArrayList<>();
               AutoResponderConfig config = new AutoResponderConfig(status, message, contactLists, blockLists);
               // Overwrites the caller's null placeholder for this status id with the finished
               // config.
               map.put(key, config);
            }
         }
      } finally {
         statement.close();
      }
   }

   /**
    * Returns the shared immutable empty list from Collections. Adding to it throws
    * UnsupportedOperationException.
    */
   public static List emptyList() {
      return Collections.EMPTY_LIST;
   }

   /**
    * Wraps loadBlockLists for the chunking callback, which expects a function returning
    * kotlin.Unit. The four InTx methods below are the same wrapper for the other loaders.
    */
   private kotlin.Unit loadBlockListsInTx(SQLiteConnection connection, LongSparseArray map) {
      loadBlockLists(connection, map);
      return kotlin.Unit.INSTANCE;
   }

   /**
    * Wraps loadContactLists for the chunking callback.
    */
   private kotlin.Unit loadContactListsInTx(SQLiteConnection connection, LongSparseArray map) {
      loadContactLists(connection, map);
      return kotlin.Unit.INSTANCE;
   }

   /**
    * Wraps loadMessages for the chunking callback.
    */
   private kotlin.Unit loadMessagesInTx(SQLiteConnection connection, LongSparseArray map) {
      loadMessages(connection, map);
      return kotlin.Unit.INSTANCE;
   }

   /**
    * Wraps loadStatuses for the chunking callback.
    */
   private kotlin.Unit loadStatusesInTx(SQLiteConnection connection, LongSparseArray map) {
      loadStatuses(connection, map);
      return kotlin.Unit.INSTANCE;
   }

   /**
    * Wraps loadProfileDetails for the chunking callback.
    */
   private kotlin.Unit loadProfileDetailsInTx(SQLiteConnection connection, LongSparseArray map) {
      loadProfileDetails(connection, map);
      return kotlin.Unit.INSTANCE;
   }

   /**
    * Loads one profile by id together with its Status. It steps through the matching rows to
    * collect their status ids, loads those statuses, then resets and reads only the first row.
    * Returns null when no profile has that id. The Status part is null when no statuses row
    * matches the profile's status_id. getEntryById runs it inside a read transaction.
    */
   private ProfileAndStatus findWithStatus(int profileId, SQLiteConnection connection) {
      SQLiteStatement statement = connection.prepare("SELECT * FROM profilers WHERE _id = ?");
      try {
         statement.bindLong(1, profileId);
         // getColumnIndexOrThrow fails at once if SELECT * lacks a column. The load helpers
         // instead check for -1 and return quietly.
         int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
         int statusIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_id");
         int statusTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_type");
         int activeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "active");
         int workingColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "working");
         int startTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_time");
         int endTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_time");
         int startDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_date");
         int endDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_date");
         int hasAlarmColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "has_alarm");
         int isRepeatColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_repeat");
         int repeat0Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_0");
         int repeat1Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_1");
         int repeat2Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_2");
         int repeat3Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_3");
         int repeat4Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_4");
         int repeat5Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_5");
         int repeat6Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_6");
         int isDefaultColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_default");
         int repeatMonthlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_monthly");
         int repeatYearlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_yearly");
         int lastRunIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_run_id");
         int senderTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sender_type");
         int isTemporaryColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_temporary");
         int bluetoothDevicesColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "bluetooth_devices");
         // Keyed by status id. Each null value marks a key for loadStatuses to fill.
         LongSparseArray statuses = new LongSparseArray();
         while (statement.step()) {
            statuses.put(statement.getLong(statusIdColumn), null);
         }
         // Rewinds so the following step reads the first row again. The id binding stays in place.
         statement.reset();
         loadStatuses(connection, statuses);
         // An if, not a while: only the first matching row becomes the result.
         if (statement.step()) {
            Integer rowId = statement.isNull(idColumn) ? null : Integer.valueOf((int) statement.getLong(idColumn));
            int statusId = (int) statement.getLong(statusIdColumn);
            int statusType = (int) statement.getLong(statusTypeColumn);
            int active = (int) statement.getLong(activeColumn);
            int working = (int) statement.getLong(workingColumn);
            String startTime = statement.isNull(startTimeColumn) ? null : statement.getText(startTimeColumn);
            String endTime = statement.isNull(endTimeColumn) ? null : statement.getText(endTimeColumn);
            String startDate = statement.isNull(startDateColumn) ? null : statement.getText(startDateColumn);
            String endDate = statement.isNull(endDateColumn) ? null : statement.getText(endDateColumn);
            int hasAlarm = (int) statement.getLong(hasAlarmColumn);
            int isRepeat = (int) statement.getLong(isRepeatColumn);
            int repeat0 = (int) statement.getLong(repeat0Column);
            int repeat1 = (int) statement.getLong(repeat1Column);
            int repeat2 = (int) statement.getLong(repeat2Column);
            int repeat3 = (int) statement.getLong(repeat3Column);
            int repeat4 = (int) statement.getLong(repeat4Column);
            int repeat5 = (int) statement.getLong(repeat5Column);
            int repeat6 = (int) statement.getLong(repeat6Column);
            int isDefault = (int) statement.getLong(isDefaultColumn);
            int repeatMonthly = (int) statement.getLong(repeatMonthlyColumn);
            int repeatYearly = (int) statement.getLong(repeatYearlyColumn);
            int lastRunId = (int) statement.getLong(lastRunIdColumn);
            int senderType = (int) statement.getLong(senderTypeColumn);
            int isTemporary = (int) statement.getLong(isTemporaryColumn);
            String bluetoothDevices = statement.isNull(bluetoothDevicesColumn) ? null : statement.getText(bluetoothDevicesColumn);
            ProfilesData profile = new ProfilesData(rowId, statusId, statusType, active, working, startTime, endTime,
                    startDate, endDate, hasAlarm, isRepeat, repeat0, repeat1, repeat2, repeat3, repeat4, repeat5,
                    repeat6, isDefault, repeatMonthly, repeatYearly, lastRunId, senderType, isTemporary, bluetoothDevices);
            // Looks up by the same status_id the first pass collected. The result is null only
            // when loadStatuses found no statuses row for it.
            Status status = (Status) statuses.get(statement.getLong(statusIdColumn));
            return new ProfileAndStatus(profile, status);
         }
         return null;
      } finally {
         statement.close();
      }
   }

   /**
    * Lists the non-temporary profiles of one status type, ordered by _id, each paired with the
    * AutoResponderConfig of its status. details is keyed by status id, so profiles that share a
    * status also share one config object. getSettingValue runs it for every flow emission.
    */
   private List queryNonTemporaryOrdered(int selectedStatusType, SQLiteConnection connection) {
      SQLiteStatement statement = connection.prepare("SELECT * FROM profilers WHERE status_type = ? AND is_temporary = 0 ORDER BY _id");
      try {
         statement.bindLong(1, selectedStatusType);
         int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
         int statusIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_id");
         int statusTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_type");
         int activeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "active");
         int workingColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "working");
         int startTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_time");
         int endTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_time");
         int startDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_date");
         int endDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_date");
         int hasAlarmColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "has_alarm");
         int isRepeatColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_repeat");
         int repeat0Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_0");
         int repeat1Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_1");
         int repeat2Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_2");
         int repeat3Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_3");
         int repeat4Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_4");
         int repeat5Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_5");
         int repeat6Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_6");
         int isDefaultColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_default");
         int repeatMonthlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_monthly");
         int repeatYearlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_yearly");
         int lastRunIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_run_id");
         int senderTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sender_type");
         int isTemporaryColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_temporary");
         int bluetoothDevicesColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "bluetooth_devices");
         // One entry per distinct status id. loadProfileDetails replaces each null with a config,
         // or leaves null when the status row no longer exists.
         LongSparseArray details = new LongSparseArray();
         while (statement.step()) {
            details.put(statement.getLong(statusIdColumn), null);
         }
         // The second pass must come after loadProfileDetails, so the statement is reset rather
         // than read in one loop.
         statement.reset();
         loadProfileDetails(connection, details);
         List list = new ArrayList<>();
         while (statement.step()) {
            Integer rowId = statement.isNull(idColumn) ? null : Integer.valueOf((int) statement.getLong(idColumn));
            int statusId = (int) statement.getLong(statusIdColumn);
            int statusType = (int) statement.getLong(statusTypeColumn);
            int active = (int) statement.getLong(activeColumn);
            int working = (int) statement.getLong(workingColumn);
            String startTime = statement.isNull(startTimeColumn) ? null : statement.getText(startTimeColumn);
            String endTime = statement.isNull(endTimeColumn) ? null : statement.getText(endTimeColumn);
            String startDate = statement.isNull(startDateColumn) ? null : statement.getText(startDateColumn);
            String endDate = statement.isNull(endDateColumn) ? null : statement.getText(endDateColumn);
            int hasAlarm = (int) statement.getLong(hasAlarmColumn);
            int isRepeat = (int) statement.getLong(isRepeatColumn);
            int repeat0 = (int) statement.getLong(repeat0Column);
            int repeat1 = (int) statement.getLong(repeat1Column);
            int repeat2 = (int) statement.getLong(repeat2Column);
            int repeat3 = (int) statement.getLong(repeat3Column);
            int repeat4 = (int) statement.getLong(repeat4Column);
            int repeat5 = (int) statement.getLong(repeat5Column);
            int repeat6 = (int) statement.getLong(repeat6Column);
            int isDefault = (int) statement.getLong(isDefaultColumn);
            int repeatMonthly = (int) statement.getLong(repeatMonthlyColumn);
            int repeatYearly = (int) statement.getLong(repeatYearlyColumn);
            int lastRunId = (int) statement.getLong(lastRunIdColumn);
            int senderType = (int) statement.getLong(senderTypeColumn);
            int isTemporary = (int) statement.getLong(isTemporaryColumn);
            String bluetoothDevices = statement.isNull(bluetoothDevicesColumn) ? null : statement.getText(bluetoothDevicesColumn);
            ProfilesData profile = new ProfilesData(rowId, statusId, statusType, active, working, startTime, endTime,
                    startDate, endDate, hasAlarm, isRepeat, repeat0, repeat1, repeat2, repeat3, repeat4, repeat5,
                    repeat6, isDefault, repeatMonthly, repeatYearly, lastRunId, senderType, isTemporary, bluetoothDevices);
            // A null config reaches ProfileDetails when the profile's status has no statuses row.
            AutoResponderConfig config = (AutoResponderConfig) details.get(statement.getLong(statusIdColumn));
            list.add(new ProfileDetails(profile, config));
         }
         return list;
      } finally {
         statement.close();
      }
   }

   /**
    * Returns profiles with active = 1 and working = 1 that have a statuses row. The inner JOIN
    * drops profiles whose status_id matches no status. Each config is then built through
    * loadProfileDetails rather than from the joined status columns. getAll runs this in a read
    * transaction.
    */
   private List queryActiveWorkingWithStatuses(SQLiteConnection connection) {
      SQLiteStatement statement = connection.prepare("SELECT * FROM profilers JOIN statuses ON profilers.status_id = statuses._id WHERE profilers.active = 1 AND profilers.working = 1");
      try {
         int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
         int statusIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_id");
         int statusTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_type");
         int activeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "active");
         int workingColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "working");
         int startTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_time");
         int endTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_time");
         int startDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_date");
         int endDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_date");
         int hasAlarmColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "has_alarm");
         int isRepeatColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_repeat");
         int repeat0Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_0");
         int repeat1Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_1");
         int repeat2Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_2");
         int repeat3Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_3");
         int repeat4Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_4");
         int repeat5Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_5");
         int repeat6Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_6");
         int isDefaultColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_default");
         int repeatMonthlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_monthly");
         int repeatYearlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_yearly");
         int lastRunIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_run_id");
         int senderTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sender_type");
         int isTemporaryColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_temporary");
         int bluetoothDevicesColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "bluetooth_devices");
         // Same key collection and two-pass pattern as queryNonTemporaryOrdered, keyed by status
         // id.
         LongSparseArray details = new LongSparseArray();
         while (statement.step()) {
            details.put(statement.getLong(statusIdColumn), null);
         }
         // Resets after the first pass so the rows can be stepped again once loadProfileDetails
         // has filled details.
         statement.reset();
         loadProfileDetails(connection, details);
         List list = new ArrayList<>();
         while (statement.step()) {
            Integer rowId = statement.isNull(idColumn) ? null : Integer.valueOf((int) statement.getLong(idColumn));
            int statusId = (int) statement.getLong(statusIdColumn);
            int statusType = (int) statement.getLong(statusTypeColumn);
            int active = (int) statement.getLong(activeColumn);
            int working = (int) statement.getLong(workingColumn);
            String startTime = statement.isNull(startTimeColumn) ? null : statement.getText(startTimeColumn);
            String endTime = statement.isNull(endTimeColumn) ? null : statement.getText(endTimeColumn);
            String startDate = statement.isNull(startDateColumn) ? null : statement.getText(startDateColumn);
            String endDate = statement.isNull(endDateColumn) ? null : statement.getText(endDateColumn);
            int hasAlarm = (int) statement.getLong(hasAlarmColumn);
            int isRepeat = (int) statement.getLong(isRepeatColumn);
            int repeat0 = (int) statement.getLong(repeat0Column);
            int repeat1 = (int) statement.getLong(repeat1Column);
            int repeat2 = (int) statement.getLong(repeat2Column);
            int repeat3 = (int) statement.getLong(repeat3Column);
            int repeat4 = (int) statement.getLong(repeat4Column);
            int repeat5 = (int) statement.getLong(repeat5Column);
            int repeat6 = (int) statement.getLong(repeat6Column);
            int isDefault = (int) statement.getLong(isDefaultColumn);
            int repeatMonthly = (int) statement.getLong(repeatMonthlyColumn);
            int repeatYearly = (int) statement.getLong(repeatYearlyColumn);
            int lastRunId = (int) statement.getLong(lastRunIdColumn);
            int senderType = (int) statement.getLong(senderTypeColumn);
            int isTemporary = (int) statement.getLong(isTemporaryColumn);
            String bluetoothDevices = statement.isNull(bluetoothDevicesColumn) ? null : statement.getText(bluetoothDevicesColumn);
            ProfilesData profile = new ProfilesData(rowId, statusId, statusType, active, working, startTime, endTime,
                    startDate, endDate, hasAlarm, isRepeat, repeat0, repeat1, repeat2, repeat3, repeat4, repeat5,
                    repeat6, isDefault, repeatMonthly, repeatYearly, lastRunId, senderType, isTemporary, bluetoothDevices);
            AutoResponderConfig config = (AutoResponderConfig) details.get(statement.getLong(statusIdColumn));
            list.add(new ProfileDetails(profile, config));
         }
         return list;
      } finally {
         statement.close();
      }
   }

   /**
    * Returns the row id that the adapter reports for the insert. saveProfile calls this inside a
    * write transaction.
    */
   private Long insertProfiler(ProfilesData profile, SQLiteConnection connection) {
      return insertAdapter.insertAndReturnId(connection, profile);
   }

   /**
    * Runs the UPDATE OR ABORT adapter. It returns Unit so it fits the suspending block's return
    * type.
    */
   private kotlin.Unit updateProfiler(ProfilesData profile, SQLiteConnection connection) {
      this.updateAdapter.handle(connection, profile);
      return kotlin.Unit.INSTANCE;
   }

   /**
    * Deletes one profile by _id on a writable connection inside a transaction. Deleting an id that
    * does not exist is not an error and still completes with Unit.
    */
   @Override
   public Object deleteById(int profilerId, kotlin.coroutines.Continuation continuation) {
      return DBUtil.performSuspending(database, false, true, connection -> {
         SQLiteStatement statement = connection.prepare("DELETE FROM profilers WHERE _id = ?");
         try {
            statement.bindLong(1, profilerId);
            statement.step();
            return kotlin.Unit.INSTANCE;
         } finally {
            statement.close();
         }
      }, continuation);
   }

   /**
    * Counts the profiles of one status type whose working flag is 1. count(*) always yields one
    * row, so the 0 fallback is reached only if step returns false.
    */
   @Override
   public int countByStatus(int statusType) {
      return (Integer) DBUtil.performBlocking(database, true, false, connection -> {
         SQLiteStatement statement = connection.prepare("SELECT count(*) FROM profilers WHERE status_type = ? AND working = 1");
         try {
            statement.bindLong(1, statusType);
            return statement.step() ? (int) statement.getLong(0) : 0;
         } finally {
            statement.close();
         }
      });
   }

   /**
    * Reads one full profile row by _id, or returns null when none exists. Unlike findWithStatus it
    * loads no related status, so a single read without a transaction is enough.
    */
   @Override
   public ProfilesData getProfileById(int profileId) {
      return (ProfilesData) DBUtil.performBlocking(database, true, false, connection -> {
         SQLiteStatement statement = connection.prepare("SELECT * FROM profilers WHERE _id = ?");
         try {
            statement.bindLong(1, profileId);
            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
            int statusIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_id");
            int statusTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_type");
            int activeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "active");
            int workingColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "working");
            int startTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_time");
            int endTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_time");
            int startDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_date");
            int endDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_date");
            int hasAlarmColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "has_alarm");
            int isRepeatColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_repeat");
            int repeat0Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_0");
            int repeat1Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_1");
            int repeat2Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_2");
            int repeat3Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_3");
            int repeat4Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_4");
            int repeat5Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_5");
            int repeat6Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_6");
            int isDefaultColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_default");
            int repeatMonthlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_monthly");
            int repeatYearlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_yearly");
            int lastRunIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_run_id");
            int senderTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sender_type");
            int isTemporaryColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_temporary");
            int bluetoothDevicesColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "bluetooth_devices");
            // Stays null when step finds no row, and that null is what callers receive.
            ProfilesData profile = null;
            if (statement.step()) {
               Integer rowId = statement.isNull(idColumn) ? null : Integer.valueOf((int) statement.getLong(idColumn));
               int statusId = (int) statement.getLong(statusIdColumn);
               int statusType = (int) statement.getLong(statusTypeColumn);
               int active = (int) statement.getLong(activeColumn);
               int working = (int) statement.getLong(workingColumn);
               String startTime = statement.isNull(startTimeColumn) ? null : statement.getText(startTimeColumn);
               String endTime = statement.isNull(endTimeColumn) ? null : statement.getText(endTimeColumn);
               String startDate = statement.isNull(startDateColumn) ? null : statement.getText(startDateColumn);
               String endDate = statement.isNull(endDateColumn) ? null : statement.getText(endDateColumn);
               int hasAlarm = (int) statement.getLong(hasAlarmColumn);
               int isRepeat = (int) statement.getLong(isRepeatColumn);
               int repeat0 = (int) statement.getLong(repeat0Column);
               int repeat1 = (int) statement.getLong(repeat1Column);
               int repeat2 = (int) statement.getLong(repeat2Column);
               int repeat3 = (int) statement.getLong(repeat3Column);
               int repeat4 = (int) statement.getLong(repeat4Column);
               int repeat5 = (int) statement.getLong(repeat5Column);
               int repeat6 = (int) statement.getLong(repeat6Column);
               int isDefault = (int) statement.getLong(isDefaultColumn);
               int repeatMonthly = (int) statement.getLong(repeatMonthlyColumn);
               int repeatYearly = (int) statement.getLong(repeatYearlyColumn);
               int lastRunId = (int) statement.getLong(lastRunIdColumn);
               int senderType = (int) statement.getLong(senderTypeColumn);
               int isTemporary = (int) statement.getLong(isTemporaryColumn);
               String bluetoothDevices = statement.isNull(bluetoothDevicesColumn) ? null : statement.getText(bluetoothDevicesColumn);
               profile = new ProfilesData(rowId, statusId, statusType, active, working, startTime, endTime,
                       startDate, endDate, hasAlarm, isRepeat, repeat0, repeat1, repeat2, repeat3, repeat4, repeat5,
                       repeat6, isDefault, repeatMonthly, repeatYearly, lastRunId, senderType, isTemporary, bluetoothDevices);
            }
            return profile;
         } finally {
            statement.close();
         }
      });
   }

   /**
    * Returns every profile of the given status type with both active and working set to 1. Results
    * are plain ProfilesData without related rows, and the list is empty when nothing matches.
    */
   @Override
   public List getListsById(int selectedStatusType) {
      return (List) DBUtil.performBlocking(database, true, false, connection -> {
         SQLiteStatement statement = connection.prepare("SELECT * FROM profilers WHERE status_type = ? AND active = 1 AND working = 1");
         try {
            statement.bindLong(1, selectedStatusType);
            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
            int statusIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_id");
            int statusTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_type");
            int activeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "active");
            int workingColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "working");
            int startTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_time");
            int endTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_time");
            int startDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_date");
            int endDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_date");
            int hasAlarmColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "has_alarm");
            int isRepeatColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_repeat");
            int repeat0Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_0");
            int repeat1Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_1");
            int repeat2Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_2");
            int repeat3Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_3");
            int repeat4Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_4");
            int repeat5Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_5");
            int repeat6Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_6");
            int isDefaultColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_default");
            int repeatMonthlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_monthly");
            int repeatYearlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_yearly");
            int lastRunIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_run_id");
            int senderTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sender_type");
            int isTemporaryColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_temporary");
            int bluetoothDevicesColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "bluetooth_devices");
            List list = new ArrayList<>();
            while (statement.step()) {
               Integer rowId = statement.isNull(idColumn) ? null : Integer.valueOf((int) statement.getLong(idColumn));
               int statusId = (int) statement.getLong(statusIdColumn);
               int statusType = (int) statement.getLong(statusTypeColumn);
               int active = (int) statement.getLong(activeColumn);
               int working = (int) statement.getLong(workingColumn);
               String startTime = statement.isNull(startTimeColumn) ? null : statement.getText(startTimeColumn);
               String endTime = statement.isNull(endTimeColumn) ? null : statement.getText(endTimeColumn);
               String startDate = statement.isNull(startDateColumn) ? null : statement.getText(startDateColumn);
               String endDate = statement.isNull(endDateColumn) ? null : statement.getText(endDateColumn);
               int hasAlarm = (int) statement.getLong(hasAlarmColumn);
               int isRepeat = (int) statement.getLong(isRepeatColumn);
               int repeat0 = (int) statement.getLong(repeat0Column);
               int repeat1 = (int) statement.getLong(repeat1Column);
               int repeat2 = (int) statement.getLong(repeat2Column);
               int repeat3 = (int) statement.getLong(repeat3Column);
               int repeat4 = (int) statement.getLong(repeat4Column);
               int repeat5 = (int) statement.getLong(repeat5Column);
               int repeat6 = (int) statement.getLong(repeat6Column);
               int isDefault = (int) statement.getLong(isDefaultColumn);
               int repeatMonthly = (int) statement.getLong(repeatMonthlyColumn);
               int repeatYearly = (int) statement.getLong(repeatYearlyColumn);
               int lastRunId = (int) statement.getLong(lastRunIdColumn);
               int senderType = (int) statement.getLong(senderTypeColumn);
               int isTemporary = (int) statement.getLong(isTemporaryColumn);
               String bluetoothDevices = statement.isNull(bluetoothDevicesColumn) ? null : statement.getText(bluetoothDevicesColumn);
               list.add(new ProfilesData(rowId, statusId, statusType, active, working, startTime, endTime,
                       startDate, endDate, hasAlarm, isRepeat, repeat0, repeat1, repeat2, repeat3, repeat4, repeat5,
                       repeat6, isDefault, repeatMonthly, repeatYearly, lastRunId, senderType, isTemporary, bluetoothDevices));
            }
            return list;
         } finally {
            statement.close();
         }
      });
   }

   /**
    * Same row mapping as getListsById, but the filter is only active = 1, so profiles whose
    * working flag is 0 are included too.
    */
   @Override
   public List getItemsById(int selectedStatusType) {
      return (List) DBUtil.performBlocking(database, true, false, connection -> {
         SQLiteStatement statement = connection.prepare("SELECT * FROM profilers WHERE status_type = ? AND active = 1");
         try {
            statement.bindLong(1, selectedStatusType);
            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
            int statusIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_id");
            int statusTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_type");
            int activeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "active");
            int workingColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "working");
            int startTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_time");
            int endTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_time");
            int startDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_date");
            int endDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_date");
            int hasAlarmColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "has_alarm");
            int isRepeatColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_repeat");
            int repeat0Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_0");
            int repeat1Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_1");
            int repeat2Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_2");
            int repeat3Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_3");
            int repeat4Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_4");
            int repeat5Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_5");
            int repeat6Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_6");
            int isDefaultColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_default");
            int repeatMonthlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_monthly");
            int repeatYearlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_yearly");
            int lastRunIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_run_id");
            int senderTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sender_type");
            int isTemporaryColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_temporary");
            int bluetoothDevicesColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "bluetooth_devices");
            List list = new ArrayList<>();
            while (statement.step()) {
               Integer rowId = statement.isNull(idColumn) ? null : Integer.valueOf((int) statement.getLong(idColumn));
               int statusId = (int) statement.getLong(statusIdColumn);
               int statusType = (int) statement.getLong(statusTypeColumn);
               int active = (int) statement.getLong(activeColumn);
               int working = (int) statement.getLong(workingColumn);
               String startTime = statement.isNull(startTimeColumn) ? null : statement.getText(startTimeColumn);
               String endTime = statement.isNull(endTimeColumn) ? null : statement.getText(endTimeColumn);
               String startDate = statement.isNull(startDateColumn) ? null : statement.getText(startDateColumn);
               String endDate = statement.isNull(endDateColumn) ? null : statement.getText(endDateColumn);
               int hasAlarm = (int) statement.getLong(hasAlarmColumn);
               int isRepeat = (int) statement.getLong(isRepeatColumn);
               int repeat0 = (int) statement.getLong(repeat0Column);
               int repeat1 = (int) statement.getLong(repeat1Column);
               int repeat2 = (int) statement.getLong(repeat2Column);
               int repeat3 = (int) statement.getLong(repeat3Column);
               int repeat4 = (int) statement.getLong(repeat4Column);
               int repeat5 = (int) statement.getLong(repeat5Column);
               int repeat6 = (int) statement.getLong(repeat6Column);
               int isDefault = (int) statement.getLong(isDefaultColumn);
               int repeatMonthly = (int) statement.getLong(repeatMonthlyColumn);
               int repeatYearly = (int) statement.getLong(repeatYearlyColumn);
               int lastRunId = (int) statement.getLong(lastRunIdColumn);
               int senderType = (int) statement.getLong(senderTypeColumn);
               int isTemporary = (int) statement.getLong(isTemporaryColumn);
               String bluetoothDevices = statement.isNull(bluetoothDevicesColumn) ? null : statement.getText(bluetoothDevicesColumn);
               list.add(new ProfilesData(rowId, statusId, statusType, active, working, startTime, endTime,
                       startDate, endDate, hasAlarm, isRepeat, repeat0, repeat1, repeat2, repeat3, repeat4, repeat5,
                       repeat6, isDefault, repeatMonthly, repeatYearly, lastRunId, senderType, isTemporary, bluetoothDevices));
            }
            return list;
         } finally {
            statement.close();
         }
      });
   }

   /**
    * Runs findWithStatus in a read transaction, so its profile query and its statuses query read
    * one consistent snapshot.
    */
   @Override
   public ProfileAndStatus getEntryById(int profilerId) {
      return (ProfileAndStatus) DBUtil.performBlocking(database, true, true, connection -> findWithStatus(profilerId, connection));
   }

   /**
    * Returns every profile except the one whose _id equals the argument. With an id that no row
    * has, the result is the whole table.
    */
   @Override
   public List getItemsSince(long id) {
      return (List) DBUtil.performBlocking(database, true, false, connection -> {
         SQLiteStatement statement = connection.prepare("SELECT * FROM profilers WHERE _id != ?");
         try {
            statement.bindLong(1, id);
            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
            int statusIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_id");
            int statusTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_type");
            int activeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "active");
            int workingColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "working");
            int startTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_time");
            int endTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_time");
            int startDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_date");
            int endDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_date");
            int hasAlarmColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "has_alarm");
            int isRepeatColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_repeat");
            int repeat0Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_0");
            int repeat1Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_1");
            int repeat2Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_2");
            int repeat3Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_3");
            int repeat4Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_4");
            int repeat5Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_5");
            int repeat6Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_6");
            int isDefaultColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_default");
            int repeatMonthlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_monthly");
            int repeatYearlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_yearly");
            int lastRunIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_run_id");
            int senderTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sender_type");
            int isTemporaryColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_temporary");
            int bluetoothDevicesColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "bluetooth_devices");
            List list = new ArrayList<>();
            while (statement.step()) {
               Integer rowId = statement.isNull(idColumn) ? null : Integer.valueOf((int) statement.getLong(idColumn));
               int statusId = (int) statement.getLong(statusIdColumn);
               int statusType = (int) statement.getLong(statusTypeColumn);
               int active = (int) statement.getLong(activeColumn);
               int working = (int) statement.getLong(workingColumn);
               String startTime = statement.isNull(startTimeColumn) ? null : statement.getText(startTimeColumn);
               String endTime = statement.isNull(endTimeColumn) ? null : statement.getText(endTimeColumn);
               String startDate = statement.isNull(startDateColumn) ? null : statement.getText(startDateColumn);
               String endDate = statement.isNull(endDateColumn) ? null : statement.getText(endDateColumn);
               int hasAlarm = (int) statement.getLong(hasAlarmColumn);
               int isRepeat = (int) statement.getLong(isRepeatColumn);
               int repeat0 = (int) statement.getLong(repeat0Column);
               int repeat1 = (int) statement.getLong(repeat1Column);
               int repeat2 = (int) statement.getLong(repeat2Column);
               int repeat3 = (int) statement.getLong(repeat3Column);
               int repeat4 = (int) statement.getLong(repeat4Column);
               int repeat5 = (int) statement.getLong(repeat5Column);
               int repeat6 = (int) statement.getLong(repeat6Column);
               int isDefault = (int) statement.getLong(isDefaultColumn);
               int repeatMonthly = (int) statement.getLong(repeatMonthlyColumn);
               int repeatYearly = (int) statement.getLong(repeatYearlyColumn);
               int lastRunId = (int) statement.getLong(lastRunIdColumn);
               int senderType = (int) statement.getLong(senderTypeColumn);
               int isTemporary = (int) statement.getLong(isTemporaryColumn);
               String bluetoothDevices = statement.isNull(bluetoothDevicesColumn) ? null : statement.getText(bluetoothDevicesColumn);
               list.add(new ProfilesData(rowId, statusId, statusType, active, working, startTime, endTime,
                       startDate, endDate, hasAlarm, isRepeat, repeat0, repeat1, repeat2, repeat3, repeat4, repeat5,
                       repeat6, isDefault, repeatMonthly, repeatYearly, lastRunId, senderType, isTemporary, bluetoothDevices));
            }
            return list;
         } finally {
            statement.close();
         }
      });
   }

   /**
    * Yields the _id of the first row with is_default = 1, or 0 when no row has the flag. There is
    * no ORDER BY, so when several rows are default, which one comes first is left to SQLite.
    */
   @Override
   public int getTotalCount() {
      return (Integer) DBUtil.performBlocking(database, true, false, connection -> {
         SQLiteStatement statement = connection.prepare("SELECT _id FROM profilers WHERE is_default = 1");
         try {
            return statement.step() ? (int) statement.getLong(0) : 0;
         } finally {
            statement.close();
         }
      });
   }

   /**
    * True when at least one profile is active but not working. The query's single row holds 1 or
    * 0, and the step check covers a missing row.
    */
   @Override
   public boolean isEnabled() {
      return (Boolean) DBUtil.performBlocking(database, true, false, connection -> {
         SQLiteStatement statement = connection.prepare("SELECT count(*)!=0 FROM profilers WHERE active = 1 AND working = 0");
         try {
            return statement.step() && (int) statement.getLong(0) != 0;
         } finally {
            statement.close();
         }
      });
   }

   /**
    * Returns a Flow that runs the query again whenever the profilers table changes and emits the
    * matching ids as a list of Long. The boolean is stored as 1 or 0, so isDefault is converted
    * before binding. A NULL _id would appear in the list as null.
    */
   @Override
   public Flow getSetting(int statusType, boolean isDefault) {
      return FlowUtil.createFlow(database, false, new String[]{"profilers"}, connection -> {
         SQLiteStatement statement = connection.prepare("SELECT _id FROM profilers WHERE status_type = ? AND is_default = ? AND is_temporary = 0");
         try {
            statement.bindLong(1, statusType);
            statement.bindLong(2, isDefault ? 1 : 0);
            List list = new ArrayList<>();
            while (statement.step()) {
               list.add(statement.isNull(0) ? null : Long.valueOf(statement.getLong(0)));
            }
            return list;
         } finally {
            statement.close();
         }
      });
   }

   /**
    * Runs queryActiveWorkingWithStatuses in a read transaction, because it issues the profile
    * query plus the nested status, message and list queries.
    */
   @Override
   public List getAll() {
      return (List) DBUtil.performBlocking(database, true, true, connection -> queryActiveWorkingWithStatuses(connection));
   }

   /**
    * Sets active on one profile and resumes with the number of rows changed. That number is 0 when
    * no row has the id.
    */
   @Override
   public Object updateValue(int id, int active, kotlin.coroutines.Continuation continuation) {
      return DBUtil.performSuspending(database, false, true, connection -> {
         SQLiteStatement statement = connection.prepare("UPDATE profilers SET active = ? WHERE _id = ?");
         try {
            statement.bindLong(1, active);
            statement.bindLong(2, id);
            statement.step();
            // Reports the rows changed by the statement just stepped, so it must run before any
            // other write on this connection.
            return SQLiteConnectionUtil.getTotalChangedRows(connection);
         } finally {
            statement.close();
         }
      }, continuation);
   }

   /**
    * Adds 1 to last_run_id on the profile with the given _id and returns the number of rows
    * changed, 0 when none matched. For example, a stored value of 4 becomes 5. The increment
    * happens inside the SQL, so reading and writing are one statement within the transaction.
    */
   @Override
   public int getIdByKey(long key) {
      return (Integer) DBUtil.performBlocking(database, false, true, connection -> {
         SQLiteStatement statement = connection.prepare("UPDATE profilers SET last_run_id = last_run_id+1 WHERE _id = ?");
         try {
            statement.bindLong(1, key);
            statement.step();
            return SQLiteConnectionUtil.getTotalChangedRows(connection);
         } finally {
            statement.close();
         }
      });
   }

   /**
    * Changes nothing. It returns, on a read-only connection, every profile whose status_id
    * matches, with no filter on the active or working flags.
    */
   @Override
   public Object removeById(int selectedStatusId, kotlin.coroutines.Continuation continuation) {
      return DBUtil.performSuspending(database, true, false, connection -> {
         SQLiteStatement statement = connection.prepare("SELECT * FROM profilers WHERE status_id = ?");
         try {
            statement.bindLong(1, selectedStatusId);
            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
            int statusIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_id");
            int statusTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_type");
            int activeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "active");
            int workingColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "working");
            int startTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_time");
            int endTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_time");
            int startDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_date");
            int endDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_date");
            int hasAlarmColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "has_alarm");
            int isRepeatColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_repeat");
            int repeat0Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_0");
            int repeat1Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_1");
            int repeat2Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_2");
            int repeat3Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_3");
            int repeat4Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_4");
            int repeat5Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_5");
            int repeat6Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_6");
            int isDefaultColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_default");
            int repeatMonthlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_monthly");
            int repeatYearlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_yearly");
            int lastRunIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_run_id");
            int senderTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sender_type");
            int isTemporaryColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_temporary");
            int bluetoothDevicesColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "bluetooth_devices");
            List list = new ArrayList<>();
            while (statement.step()) {
               Integer rowId = statement.isNull(idColumn) ? null : Integer.valueOf((int) statement.getLong(idColumn));
               int statusId = (int) statement.getLong(statusIdColumn);
               int statusType = (int) statement.getLong(statusTypeColumn);
               int active = (int) statement.getLong(activeColumn);
               int working = (int) statement.getLong(workingColumn);
               String startTime = statement.isNull(startTimeColumn) ? null : statement.getText(startTimeColumn);
               String endTime = statement.isNull(endTimeColumn) ? null : statement.getText(endTimeColumn);
               String startDate = statement.isNull(startDateColumn) ? null : statement.getText(startDateColumn);
               String endDate = statement.isNull(endDateColumn) ? null : statement.getText(endDateColumn);
               int hasAlarm = (int) statement.getLong(hasAlarmColumn);
               int isRepeat = (int) statement.getLong(isRepeatColumn);
               int repeat0 = (int) statement.getLong(repeat0Column);
               int repeat1 = (int) statement.getLong(repeat1Column);
               int repeat2 = (int) statement.getLong(repeat2Column);
               int repeat3 = (int) statement.getLong(repeat3Column);
               int repeat4 = (int) statement.getLong(repeat4Column);
               int repeat5 = (int) statement.getLong(repeat5Column);
               int repeat6 = (int) statement.getLong(repeat6Column);
               int isDefault = (int) statement.getLong(isDefaultColumn);
               int repeatMonthly = (int) statement.getLong(repeatMonthlyColumn);
               int repeatYearly = (int) statement.getLong(repeatYearlyColumn);
               int lastRunId = (int) statement.getLong(lastRunIdColumn);
               int senderType = (int) statement.getLong(senderTypeColumn);
               int isTemporary = (int) statement.getLong(isTemporaryColumn);
               String bluetoothDevices = statement.isNull(bluetoothDevicesColumn) ? null : statement.getText(bluetoothDevicesColumn);
               list.add(new ProfilesData(rowId, statusId, statusType, active, working, startTime, endTime,
                       startDate, endDate, hasAlarm, isRepeat, repeat0, repeat1, repeat2, repeat3, repeat4, repeat5,
                       repeat6, isDefault, repeatMonthly, repeatYearly, lastRunId, senderType, isTemporary, bluetoothDevices));
            }
            return list;
         } finally {
            statement.close();
         }
      }, continuation);
   }

   /**
    * Writes the same value to both active and working. Passing 0 turns a profile off and also
    * stops it; passing 1 turns it on and marks it working. Resumes with the changed-row count.
    */
   @Override
   public Object updateRow(int profileId, int activeVal, kotlin.coroutines.Continuation continuation) {
      return DBUtil.performSuspending(database, false, true, connection -> {
         SQLiteStatement statement = connection.prepare("UPDATE profilers SET active = ?, working = ? WHERE _id = ?");
         try {
            statement.bindLong(1, activeVal);
            statement.bindLong(2, activeVal);
            statement.bindLong(3, profileId);
            statement.step();
            return SQLiteConnectionUtil.getTotalChangedRows(connection);
         } finally {
            statement.close();
         }
      }, continuation);
   }

   /**
    * Blocking form of updateValue: sets active on one row inside a write transaction and returns
    * how many rows changed.
    */
   @Override
   public int findRowIndex(int id, int active) {
      return (Integer) DBUtil.performBlocking(database, false, true, connection -> {
         SQLiteStatement statement = connection.prepare("UPDATE profilers SET active = ? WHERE _id = ?");
         try {
            statement.bindLong(1, active);
            statement.bindLong(2, id);
            statement.step();
            return SQLiteConnectionUtil.getTotalChangedRows(connection);
         } finally {
            statement.close();
         }
      });
   }

   /**
    * Deletes every profile whose status_id matches, in a write transaction. It completes with Unit
    * whether or not any rows existed.
    */
   @Override
   public Object getItemAsync(int statusId, kotlin.coroutines.Continuation continuation) {
      return DBUtil.performSuspending(database, false, true, connection -> {
         SQLiteStatement statement = connection.prepare("DELETE FROM profilers WHERE status_id = ?");
         try {
            statement.bindLong(1, statusId);
            statement.step();
            return kotlin.Unit.INSTANCE;
         } finally {
            statement.close();
         }
      }, continuation);
   }

   /**
    * Sets active and working to 0 on every row of profilers, since there is no WHERE clause. The
    * block returns null because it must produce a value even though this method returns nothing.
    */
   @Override
   public void clearAll() {
      DBUtil.performBlocking(database, false, true, connection -> {
         SQLiteStatement statement = connection.prepare("UPDATE profilers SET active = 0, working = 0");
         try {
            statement.step();
         } finally {
            statement.close();
         }
         return null;
      });
   }

   /**
    * Changes nothing. It returns the non-temporary profiles of one status type as plain
    * ProfilesData, with no ORDER BY and without the details that queryNonTemporaryOrdered
    * attaches.
    */
   @Override
   public Object deleteItem(int selectedStatusType, kotlin.coroutines.Continuation continuation) {
      return DBUtil.performSuspending(database, true, false, connection -> {
         SQLiteStatement statement = connection.prepare("SELECT * FROM profilers WHERE status_type = ? AND is_temporary = 0");
         try {
            statement.bindLong(1, selectedStatusType);
            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
            int statusIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_id");
            int statusTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_type");
            int activeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "active");
            int workingColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "working");
            int startTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_time");
            int endTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_time");
            int startDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_date");
            int endDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_date");
            int hasAlarmColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "has_alarm");
            int isRepeatColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_repeat");
            int repeat0Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_0");
            int repeat1Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_1");
            int repeat2Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_2");
            int repeat3Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_3");
            int repeat4Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_4");
            int repeat5Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_5");
            int repeat6Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_6");
            int isDefaultColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_default");
            int repeatMonthlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_monthly");
            int repeatYearlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_yearly");
            int lastRunIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_run_id");
            int senderTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sender_type");
            int isTemporaryColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_temporary");
            int bluetoothDevicesColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "bluetooth_devices");
            List list = new ArrayList<>();
            while (statement.step()) {
               Integer rowId = statement.isNull(idColumn) ? null : Integer.valueOf((int) statement.getLong(idColumn));
               int statusId = (int) statement.getLong(statusIdColumn);
               int statusType = (int) statement.getLong(statusTypeColumn);
               int active = (int) statement.getLong(activeColumn);
               int working = (int) statement.getLong(workingColumn);
               String startTime = statement.isNull(startTimeColumn) ? null : statement.getText(startTimeColumn);
               String endTime = statement.isNull(endTimeColumn) ? null : statement.getText(endTimeColumn);
               String startDate = statement.isNull(startDateColumn) ? null : statement.getText(startDateColumn);
               String endDate = statement.isNull(endDateColumn) ? null : statement.getText(endDateColumn);
               int hasAlarm = (int) statement.getLong(hasAlarmColumn);
               int isRepeat = (int) statement.getLong(isRepeatColumn);
               int repeat0 = (int) statement.getLong(repeat0Column);
               int repeat1 = (int) statement.getLong(repeat1Column);
               int repeat2 = (int) statement.getLong(repeat2Column);
               int repeat3 = (int) statement.getLong(repeat3Column);
               int repeat4 = (int) statement.getLong(repeat4Column);
               int repeat5 = (int) statement.getLong(repeat5Column);
               int repeat6 = (int) statement.getLong(repeat6Column);
               int isDefault = (int) statement.getLong(isDefaultColumn);
               int repeatMonthly = (int) statement.getLong(repeatMonthlyColumn);
               int repeatYearly = (int) statement.getLong(repeatYearlyColumn);
               int lastRunId = (int) statement.getLong(lastRunIdColumn);
               int senderType = (int) statement.getLong(senderTypeColumn);
               int isTemporary = (int) statement.getLong(isTemporaryColumn);
               String bluetoothDevices = statement.isNull(bluetoothDevicesColumn) ? null : statement.getText(bluetoothDevicesColumn);
               list.add(new ProfilesData(rowId, statusId, statusType, active, working, startTime, endTime,
                       startDate, endDate, hasAlarm, isRepeat, repeat0, repeat1, repeat2, repeat3, repeat4, repeat5,
                       repeat6, isDefault, repeatMonthly, repeatYearly, lastRunId, senderType, isTemporary, bluetoothDevices));
            }
            return list;
         } finally {
            statement.close();
         }
      }, continuation);
   }

   /**
    * Writes the working flag, and not active, for one profile. true is stored as 1 and false as 0.
    */
   @Override
   public void setEnabled(int id, boolean isActive) {
      DBUtil.performBlocking(database, false, true, connection -> {
         SQLiteStatement statement = connection.prepare("UPDATE profilers SET working = ? WHERE _id = ?");
         try {
            statement.bindLong(1, isActive ? 1 : 0);
            statement.bindLong(2, id);
            statement.step();
         } finally {
            statement.close();
         }
         return null;
      });
   }

   /**
    * Watches all five tables read by queryNonTemporaryOrdered and its nested loaders, so the flow
    * emits again when a message, list entry, status or profile changes. The true flag runs each
    * emission in a transaction, so the nested queries see one snapshot.
    */
   @Override
   public Flow getSettingValue(int statusType) {
      return FlowUtil.createFlow(database, true, new String[]{"messages", "contact_lists_2", "block_lists", "statuses", "profilers"},
              connection -> queryNonTemporaryOrdered(statusType, connection));
   }

   /**
    * Returns the profiles of one status_id that have is_default = 1, as plain ProfilesData. The
    * list is empty when none match.
    */
   @Override
   public Object fetchItem(int selectedStatusId, kotlin.coroutines.Continuation continuation) {
      return DBUtil.performSuspending(database, true, true, connection -> {
         SQLiteStatement statement = connection.prepare("SELECT * FROM profilers WHERE status_id = ? AND is_default = 1");
         try {
            statement.bindLong(1, selectedStatusId);
            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
            int statusIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_id");
            int statusTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_type");
            int activeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "active");
            int workingColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "working");
            int startTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_time");
            int endTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_time");
            int startDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_date");
            int endDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_date");
            int hasAlarmColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "has_alarm");
            int isRepeatColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_repeat");
            int repeat0Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_0");
            int repeat1Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_1");
            int repeat2Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_2");
            int repeat3Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_3");
            int repeat4Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_4");
            int repeat5Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_5");
            int repeat6Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_6");
            int isDefaultColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_default");
            int repeatMonthlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_monthly");
            int repeatYearlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_yearly");
            int lastRunIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_run_id");
            int senderTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sender_type");
            int isTemporaryColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_temporary");
            int bluetoothDevicesColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "bluetooth_devices");
            List list = new ArrayList<>();
            while (statement.step()) {
               Integer rowId = statement.isNull(idColumn) ? null : Integer.valueOf((int) statement.getLong(idColumn));
               int statusId = (int) statement.getLong(statusIdColumn);
               int statusType = (int) statement.getLong(statusTypeColumn);
               int active = (int) statement.getLong(activeColumn);
               int working = (int) statement.getLong(workingColumn);
               String startTime = statement.isNull(startTimeColumn) ? null : statement.getText(startTimeColumn);
               String endTime = statement.isNull(endTimeColumn) ? null : statement.getText(endTimeColumn);
               String startDate = statement.isNull(startDateColumn) ? null : statement.getText(startDateColumn);
               String endDate = statement.isNull(endDateColumn) ? null : statement.getText(endDateColumn);
               int hasAlarm = (int) statement.getLong(hasAlarmColumn);
               int isRepeat = (int) statement.getLong(isRepeatColumn);
               int repeat0 = (int) statement.getLong(repeat0Column);
               int repeat1 = (int) statement.getLong(repeat1Column);
               int repeat2 = (int) statement.getLong(repeat2Column);
               int repeat3 = (int) statement.getLong(repeat3Column);
               int repeat4 = (int) statement.getLong(repeat4Column);
               int repeat5 = (int) statement.getLong(repeat5Column);
               int repeat6 = (int) statement.getLong(repeat6Column);
               int isDefault = (int) statement.getLong(isDefaultColumn);
               int repeatMonthly = (int) statement.getLong(repeatMonthlyColumn);
               int repeatYearly = (int) statement.getLong(repeatYearlyColumn);
               int lastRunId = (int) statement.getLong(lastRunIdColumn);
               int senderType = (int) statement.getLong(senderTypeColumn);
               int isTemporary = (int) statement.getLong(isTemporaryColumn);
               String bluetoothDevices = statement.isNull(bluetoothDevicesColumn) ? null : statement.getText(bluetoothDevicesColumn);
               list.add(new ProfilesData(rowId, statusId, statusType, active, working, startTime, endTime,
                       startDate, endDate, hasAlarm, isRepeat, repeat0, repeat1, repeat2, repeat3, repeat4, repeat5,
                       repeat6, isDefault, repeatMonthly, repeatYearly, lastRunId, senderType, isTemporary, bluetoothDevices));
            }
            return list;
         } finally {
            statement.close();
         }
      }, continuation);
   }

   /**
    * Inserts through the OR REPLACE adapter in a write transaction and resumes with the new row
    * id. A profile whose _id already exists replaces that row.
    */
   @Override
   public Object saveProfile(ProfilesData profile, kotlin.coroutines.Continuation continuation) {
      return DBUtil.performSuspending(database, false, true, connection -> insertProfiler(profile, connection), continuation);
   }

   /**
    * Changes nothing. It returns the active profiles of one status_id, including those whose
    * working flag is 0.
    */
   @Override
   public Object removeEntry(int selectedStatusId, kotlin.coroutines.Continuation continuation) {
      return DBUtil.performSuspending(database, true, true, connection -> {
         SQLiteStatement statement = connection.prepare("SELECT * FROM profilers WHERE status_id = ? AND active = 1");
         try {
            statement.bindLong(1, selectedStatusId);
            int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
            int statusIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_id");
            int statusTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "status_type");
            int activeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "active");
            int workingColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "working");
            int startTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_time");
            int endTimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_time");
            int startDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "start_date");
            int endDateColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "end_date");
            int hasAlarmColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "has_alarm");
            int isRepeatColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_repeat");
            int repeat0Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_0");
            int repeat1Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_1");
            int repeat2Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_2");
            int repeat3Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_3");
            int repeat4Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_4");
            int repeat5Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_5");
            int repeat6Column = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_6");
            int isDefaultColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_default");
            int repeatMonthlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_monthly");
            int repeatYearlyColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "repeat_yearly");
            int lastRunIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_run_id");
            int senderTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sender_type");
            int isTemporaryColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_temporary");
            int bluetoothDevicesColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "bluetooth_devices");
            List list = new ArrayList<>();
            while (statement.step()) {
               Integer rowId = statement.isNull(idColumn) ? null : Integer.valueOf((int) statement.getLong(idColumn));
               int statusId = (int) statement.getLong(statusIdColumn);
               int statusType = (int) statement.getLong(statusTypeColumn);
               int active = (int) statement.getLong(activeColumn);
               int working = (int) statement.getLong(workingColumn);
               String startTime = statement.isNull(startTimeColumn) ? null : statement.getText(startTimeColumn);
               String endTime = statement.isNull(endTimeColumn) ? null : statement.getText(endTimeColumn);
               String startDate = statement.isNull(startDateColumn) ? null : statement.getText(startDateColumn);
               String endDate = statement.isNull(endDateColumn) ? null : statement.getText(endDateColumn);
               int hasAlarm = (int) statement.getLong(hasAlarmColumn);
               int isRepeat = (int) statement.getLong(isRepeatColumn);
               int repeat0 = (int) statement.getLong(repeat0Column);
               int repeat1 = (int) statement.getLong(repeat1Column);
               int repeat2 = (int) statement.getLong(repeat2Column);
               int repeat3 = (int) statement.getLong(repeat3Column);
               int repeat4 = (int) statement.getLong(repeat4Column);
               int repeat5 = (int) statement.getLong(repeat5Column);
               int repeat6 = (int) statement.getLong(repeat6Column);
               int isDefault = (int) statement.getLong(isDefaultColumn);
               int repeatMonthly = (int) statement.getLong(repeatMonthlyColumn);
               int repeatYearly = (int) statement.getLong(repeatYearlyColumn);
               int lastRunId = (int) statement.getLong(lastRunIdColumn);
               int senderType = (int) statement.getLong(senderTypeColumn);
               int isTemporary = (int) statement.getLong(isTemporaryColumn);
               String bluetoothDevices = statement.isNull(bluetoothDevicesColumn) ? null : statement.getText(bluetoothDevicesColumn);
               list.add(new ProfilesData(rowId, statusId, statusType, active, working, startTime, endTime,
                       startDate, endDate, hasAlarm, isRepeat, repeat0, repeat1, repeat2, repeat3, repeat4, repeat5,
                       repeat6, isDefault, repeatMonthly, repeatYearly, lastRunId, senderType, isTemporary, bluetoothDevices));
            }
            return list;
         } finally {
            statement.close();
         }
      }, continuation);
   }

   /**
    * The SQL is built before the block runs, with one placeholder for each element counted now.
    * For ids [4, 9, 12] it becomes DELETE FROM profilers WHERE _id in (?,?,?). The list must keep
    * that size until the block binds it, or the bind count and placeholder count will differ.
    */
   @Override
   public Object deleteAll(List ids, kotlin.coroutines.Continuation continuation) {
      StringBuilder builder = new StringBuilder();
      builder.append("DELETE FROM profilers WHERE _id in (");
      StringUtil.appendPlaceholders(builder, ids.size());
      String sql = builder.append(")").toString();
      return DBUtil.performSuspending(database, false, true, connection -> {
         SQLiteStatement statement = connection.prepare(sql);
         try {
            Iterator iterator = ids.iterator();
            int argIndex = 1;
            while (iterator.hasNext()) {
               // Each element is cast to Integer. A null binds NULL, and _id in (NULL) matches
               // nothing because comparisons with NULL are never true.
               Integer id = (Integer) iterator.next();
               if (id == null) {
                  statement.bindNull(argIndex);
               } else {
                  statement.bindLong(argIndex, id.intValue());
               }
               // Keeps the next bind position in step with the next placeholder, starting at 1.
               argIndex++;
            }
            // One step runs the whole DELETE. All matching rows are removed within the
            // transaction.
            statement.step();
            return kotlin.Unit.INSTANCE;
         } finally {
            statement.close();
         }
      }, continuation);
   }

   /**
    * Runs the update adapter in a write transaction. It rewrites the row whose _id equals the
    * profile's row id, changes nothing when no such row exists, and resumes with Unit.
    */
   @Override
   public Object insertProfile(ProfilesData profile, kotlin.coroutines.Continuation continuation) {
      return DBUtil.performSuspending(database, false, true, connection -> updateProfiler(profile, connection), continuation);
   }
}
