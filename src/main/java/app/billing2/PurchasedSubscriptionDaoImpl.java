/*
 * Stores and reads purchase records in the purchased_subscription_products table through Room,
 * mapping each ProductRecord to eight columns and back. Writes go through two statement adapters
 * built once in the constructor: one inserts or replaces rows, the other updates a row matched by
 * primaryKey. Each write runs through DBUtil.performBlocking inside a transaction. Reads prepare a
 * SELECT, look up every column index by name, then build a ProductRecord from each row field by
 * field, checking for NULL in every column except purchaseState. Results come back in three ways:
 * on the calling thread, as a Flow that re-runs when the table changes, or through a suspending
 * call driven by a Continuation.
 */
package app.billing2;

import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.coroutines.FlowUtil;
import kotlinx.coroutines.flow.Flow;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertAdapter;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.coroutines.Continuation;

import entity.ProductRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;





/**
 * Implements ProductDao on top of one RoomDatabase. Its three fields are set once in the
 * constructor and never reassigned, so every method works only through the database and the two
 * adapters.
 */
public final class PurchasedSubscriptionDaoImpl implements ProductDao {
   /**
    * Source of every connection. Each method asks for one through DBUtil or FlowUtil for the
    * length of a single block rather than holding a connection between calls.
    */
   private final RoomDatabase __db;

   /**
    * Binds a ProductRecord to the INSERT OR REPLACE statement. Both insert and insertAll share it,
    * so any change to its column list affects both.
    */
   private final EntityInsertAdapter<ProductRecord> __insertionAdapterOfProductRecord;

   /**
    * Binds a ProductRecord to the UPDATE statement keyed on primaryKey; only update uses it.
    */
   private final EntityDeleteOrUpdateAdapter<ProductRecord> __updateAdapterOfProductRecord;

   /**
    * Both adapters are created here once and reused by every later write, each supplying its SQL
    * through createQuery and its values through bind.
    */
   public PurchasedSubscriptionDaoImpl(RoomDatabase __db_) {
     this.__db = __db_;
     this.__insertionAdapterOfProductRecord = new EntityInsertAdapter<ProductRecord>() {
         @java.lang.Override
         protected String createQuery() {
           // OR REPLACE means that when a new row clashes with an existing one on primaryKey, or
           // on any other uniqueness constraint the table has, the old row is deleted and the new
           // one inserted. Inserting two records with key 5 therefore leaves one row holding the
           // second record's values.
           return "INSERT OR REPLACE INTO `purchased_subscription_products` (`primaryKey`,`subscriptionStatusJson`,`product`,`planId`,`purchaseToken`,`purchaseState`,`purchaseTime`,`orderId`) VALUES (?,?,?,?,?,?,?,?)";
         }

         @java.lang.Override
         protected void bind(SQLiteStatement statement, ProductRecord entity) {
           // Placeholders are 1-based and follow the column list in createQuery, so primaryKey is
           // 1 and orderId is 8. Moving a column in the SQL means renumbering every bind call
           // after it.
           if (entity.getPrimaryKey() == null) {
             statement.bindNull(1);
           } else {
             // The null check must come first: bindLong takes a primitive long, so passing a null
             // Integer would throw NullPointerException on unboxing.
             statement.bindLong(1, entity.getPrimaryKey());
           }
           if (entity.getSubscriptionStatusJson() == null) {
             statement.bindNull(2);
           } else {
             // Text columns use bindText and numeric columns bindLong. The SQL types stored depend
             // on this choice, so reads must use the matching getText or getLong.
             statement.bindText(2, entity.getSubscriptionStatusJson());
           }
           if (entity.getProduct() == null) {
             statement.bindNull(3);
           } else {
             statement.bindText(3, entity.getProduct());
           }
           if (entity.getPlanId() == null) {
             statement.bindNull(4);
           } else {
             statement.bindText(4, entity.getPlanId());
           }
           if (entity.getPurchaseToken() == null) {
             statement.bindNull(5);
           } else {
             statement.bindText(5, entity.getPurchaseToken());
           }
           // purchaseState is a primitive int, so it is bound without a null check and can never
           // be written as NULL from here.
           statement.bindLong(6, entity.getPurchaseState());
           if (entity.getPurchaseTime() == null) {
             statement.bindNull(7);
           } else {
             // purchaseTime is a nullable Long, so an unset time is stored as SQL NULL rather than
             // 0 and reads back as null.
             statement.bindLong(7, entity.getPurchaseTime());
           }
           if (entity.getOrderId() == null) {
             statement.bindNull(8);
           } else {
             statement.bindText(8, entity.getOrderId());
           }
         }
       };
     // Update adapter; its bind fills the same eight SET slots as the insert adapter plus a ninth
     // slot for the WHERE key.
     this.__updateAdapterOfProductRecord = new EntityDeleteOrUpdateAdapter<ProductRecord>() {
         @java.lang.Override
         protected String createQuery() {
           // OR ABORT makes a constraint violation throw and undo this statement's change.
           // primaryKey is written again in SET and matched in WHERE, so nine values are bound for
           // eight columns. The SET of the key is harmless because it writes back the value it was
           // matched on.
           return "UPDATE OR ABORT `purchased_subscription_products` SET `primaryKey` = ?,`subscriptionStatusJson` = ?,`product` = ?,`planId` = ?,`purchaseToken` = ?,`purchaseState` = ?,`purchaseTime` = ?,`orderId` = ? WHERE `primaryKey` = ?";
         }

         @java.lang.Override
         protected void bind(SQLiteStatement statement, ProductRecord entity) {
           // Slots 1 to 8 must stay in the same order as the SET list; the block mirrors the
           // insert adapter's bind exactly.
           if (entity.getPrimaryKey() == null) {
             statement.bindNull(1);
           } else {
             statement.bindLong(1, entity.getPrimaryKey());
           }
           if (entity.getSubscriptionStatusJson() == null) {
             statement.bindNull(2);
           } else {
             statement.bindText(2, entity.getSubscriptionStatusJson());
           }
           if (entity.getProduct() == null) {
             statement.bindNull(3);
           } else {
             statement.bindText(3, entity.getProduct());
           }
           if (entity.getPlanId() == null) {
             statement.bindNull(4);
           } else {
             statement.bindText(4, entity.getPlanId());
           }
           if (entity.getPurchaseToken() == null) {
             statement.bindNull(5);
           } else {
             statement.bindText(5, entity.getPurchaseToken());
           }
           statement.bindLong(6, entity.getPurchaseState());
           if (entity.getPurchaseTime() == null) {
             statement.bindNull(7);
           } else {
             statement.bindLong(7, entity.getPurchaseTime());
           }
           if (entity.getOrderId() == null) {
             statement.bindNull(8);
           } else {
             statement.bindText(8, entity.getOrderId());
           }
           // Slot 9 is the WHERE key, taken from the same getter as slot 1. When getPrimaryKey()
           // is null, `primaryKey = NULL` is never true in SQL, so no row changes and no error is
           // raised.
           if (entity.getPrimaryKey() == null) {
             statement.bindNull(9);
           } else {
             statement.bindLong(9, entity.getPrimaryKey());
           }
         }
       };
   }

   /**
    * Inserts one record. If its key already exists, the existing row is overwritten rather than
    * the call failing.
    */
   @java.lang.Override
  public void insert(final ProductRecord appSettings) {
     // The flags run this as a write (not read-only) inside a transaction. The block returns null
     // because there is no value to hand back.
     DBUtil.performBlocking(__db, false, true, (SQLiteConnection _connection) -> {
         // Goes through the shared insertion adapter, so the OR REPLACE rule applies to this
         // single record.
         PurchasedSubscriptionDaoImpl.this.__insertionAdapterOfProductRecord.insert(_connection, appSettings);
         return null;
       });
   }

   /**
    * Updates the row whose primaryKey equals the record's key. Unlike insert, it never creates a
    * row.
    */
   @java.lang.Override
  public void update(final ProductRecord appSettings) {
     DBUtil.performBlocking(__db, false, true, (SQLiteConnection _connection) -> {
         // handle binds the record and runs the UPDATE once. A key with no matching row changes
         // nothing, and the call still returns normally.
         PurchasedSubscriptionDaoImpl.this.__updateAdapterOfProductRecord.handle(_connection, appSettings);
         return null;
       });
   }

   @java.lang.Override
  public ProductRecord findByProduct(final String productId) {
     // Matches on product only. If several rows share a product, only the first row SQLite yields
     // is mapped, and with no ORDER BY which row that is is not fixed.
     final String _sql = "SELECT * FROM purchased_subscription_products WHERE product = ?";
     // Runs read-only and outside a transaction, per the two flags. The block's return value
     // becomes this method's result.
     return (ProductRecord) DBUtil.performBlocking(__db, true, false, (SQLiteConnection _connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
           // A null productId binds NULL, and `product = NULL` matches no row, so the method then
           // returns null without reading anything.
           if (productId == null) {
             _stmt.bindNull(1);
           } else {
             _stmt.bindText(1, productId);
           }
           // Indexes are resolved by name from the statement's result columns, so the mapping does
           // not rely on the table's column order. A column missing from the result throws here,
           // before any row is read.
           final int _columnIndexOfPrimaryKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "primaryKey");
           final int _columnIndexOfSubscriptionStatusJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subscriptionStatusJson");
           final int _columnIndexOfProduct = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product");
           final int _columnIndexOfPlanId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "planId");
           final int _columnIndexOfPurchaseToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchaseToken");
           final int _columnIndexOfPurchaseState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchaseState");
           final int _columnIndexOfPurchaseTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchaseTime");
           final int _columnIndexOfOrderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "orderId");
           final ProductRecord _result;
           // step() moves to the first result row. false means nothing matched, and the method
           // returns null instead of a record.
           if (_stmt.step()) {
             final Integer _tmpPrimaryKey;
             if (_stmt.isNull(_columnIndexOfPrimaryKey)) {
               _tmpPrimaryKey = null;
             } else {
               // Read as a long and cast to int for ProductRecord's Integer key. The cast keeps
               // only the low 32 bits of the stored value.
               _tmpPrimaryKey = (int) (_stmt.getLong(_columnIndexOfPrimaryKey));
             }
             final String _tmpSubscriptionStatusJson;
             if (_stmt.isNull(_columnIndexOfSubscriptionStatusJson)) {
               _tmpSubscriptionStatusJson = null;
             } else {
               _tmpSubscriptionStatusJson = _stmt.getText(_columnIndexOfSubscriptionStatusJson);
             }
             final String _tmpProduct;
             if (_stmt.isNull(_columnIndexOfProduct)) {
               _tmpProduct = null;
             } else {
               _tmpProduct = _stmt.getText(_columnIndexOfProduct);
             }
             final String _tmpPlanId;
             if (_stmt.isNull(_columnIndexOfPlanId)) {
               _tmpPlanId = null;
             } else {
               _tmpPlanId = _stmt.getText(_columnIndexOfPlanId);
             }
             final String _tmpPurchaseToken;
             if (_stmt.isNull(_columnIndexOfPurchaseToken)) {
               _tmpPurchaseToken = null;
             } else {
               _tmpPurchaseToken = _stmt.getText(_columnIndexOfPurchaseToken);
             }
             final int _tmpPurchaseState;
             // There is no isNull check here. When read as an integer, SQLite turns NULL into 0,
             // so a NULL purchaseState maps to 0 instead of failing.
             _tmpPurchaseState = (int) (_stmt.getLong(_columnIndexOfPurchaseState));
             final Long _tmpPurchaseTime;
             if (_stmt.isNull(_columnIndexOfPurchaseTime)) {
               _tmpPurchaseTime = null;
             } else {
               // A non-null time is boxed into a Long; a NULL column stays null, matching how the
               // adapters write a null purchaseTime.
               _tmpPurchaseTime = _stmt.getLong(_columnIndexOfPurchaseTime);
             }
             final String _tmpOrderId;
             if (_stmt.isNull(_columnIndexOfOrderId)) {
               _tmpOrderId = null;
             } else {
               _tmpOrderId = _stmt.getText(_columnIndexOfOrderId);
             }
             // Arguments must follow ProductRecord's constructor order, which is the same
             // eight-column order the adapters bind.
             _result = new ProductRecord(_tmpPrimaryKey,_tmpSubscriptionStatusJson,_tmpProduct,_tmpPlanId,_tmpPurchaseToken,_tmpPurchaseState,_tmpPurchaseTime,_tmpOrderId);
           } else {
             _result = null;
           }
           return _result;
         } finally {
           // Closing in finally releases the prepared statement even when a column lookup throws
           // or the row mapping fails.
           _stmt.close();
         }
       });
   }

   /**
    * Observable version of queryAll: callers collect a stream of full lists instead of reading
    * once.
    */
   @java.lang.Override
  public Flow<java.util.List<ProductRecord>> getAll() {
     final String _sql = "SELECT * FROM purchased_subscription_products";
     // createFlow watches the table named in the array and re-runs this block after writes to it,
     // so collectors receive a fresh full list each time rather than a change set. The false flag
     // runs each query outside a transaction.
     return FlowUtil.createFlow(__db, false, new String[] {"purchased_subscription_products"}, (SQLiteConnection _connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
           final int _columnIndexOfPrimaryKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "primaryKey");
           final int _columnIndexOfSubscriptionStatusJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subscriptionStatusJson");
           final int _columnIndexOfProduct = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product");
           final int _columnIndexOfPlanId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "planId");
           final int _columnIndexOfPurchaseToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchaseToken");
           final int _columnIndexOfPurchaseState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchaseState");
           final int _columnIndexOfPurchaseTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchaseTime");
           final int _columnIndexOfOrderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "orderId");
           // Starts empty and is returned unchanged when the table has no rows, so collectors get
           // an empty list, never null.
           final java.util.List<ProductRecord> _result = new ArrayList<ProductRecord>();
           // Each step() moves to the next row until it returns false. Rows are added in the order
           // SQLite yields them, since the query has no ORDER BY.
           while (_stmt.step()) {
             final ProductRecord _item;
             final Integer _tmpPrimaryKey;
             if (_stmt.isNull(_columnIndexOfPrimaryKey)) {
               _tmpPrimaryKey = null;
             } else {
               _tmpPrimaryKey = (int) (_stmt.getLong(_columnIndexOfPrimaryKey));
             }
             final String _tmpSubscriptionStatusJson;
             if (_stmt.isNull(_columnIndexOfSubscriptionStatusJson)) {
               _tmpSubscriptionStatusJson = null;
             } else {
               _tmpSubscriptionStatusJson = _stmt.getText(_columnIndexOfSubscriptionStatusJson);
             }
             final String _tmpProduct;
             if (_stmt.isNull(_columnIndexOfProduct)) {
               _tmpProduct = null;
             } else {
               _tmpProduct = _stmt.getText(_columnIndexOfProduct);
             }
             final String _tmpPlanId;
             if (_stmt.isNull(_columnIndexOfPlanId)) {
               _tmpPlanId = null;
             } else {
               _tmpPlanId = _stmt.getText(_columnIndexOfPlanId);
             }
             final String _tmpPurchaseToken;
             if (_stmt.isNull(_columnIndexOfPurchaseToken)) {
               _tmpPurchaseToken = null;
             } else {
               _tmpPurchaseToken = _stmt.getText(_columnIndexOfPurchaseToken);
             }
             final int _tmpPurchaseState;
             // Same NULL-to-0 behaviour as in findByProduct: purchaseState is read without a null
             // check.
             _tmpPurchaseState = (int) (_stmt.getLong(_columnIndexOfPurchaseState));
             final Long _tmpPurchaseTime;
             if (_stmt.isNull(_columnIndexOfPurchaseTime)) {
               _tmpPurchaseTime = null;
             } else {
               _tmpPurchaseTime = _stmt.getLong(_columnIndexOfPurchaseTime);
             }
             final String _tmpOrderId;
             if (_stmt.isNull(_columnIndexOfOrderId)) {
               _tmpOrderId = null;
             } else {
               _tmpOrderId = _stmt.getText(_columnIndexOfOrderId);
             }
             _item = new ProductRecord(_tmpPrimaryKey,_tmpSubscriptionStatusJson,_tmpProduct,_tmpPlanId,_tmpPurchaseToken,_tmpPurchaseState,_tmpPurchaseTime,_tmpOrderId);
             // Every row yields a new ProductRecord, so each emitted list holds its own objects,
             // separate from the previous emission.
             _result.add(_item);
           }
           return _result;
         } finally {
           _stmt.close();
         }
       });
   }

   /**
    * Removes all rows from the table in one statement.
    */
   @java.lang.Override
  public void clear() {
     // Runs as a write in a transaction, so a Flow from getAll watching this table re-queries
     // afterwards and emits an empty list.
     DBUtil.performBlocking(__db, false, true, (SQLiteConnection _connection) -> {
         // A DELETE with no WHERE clause removes every row, with nothing kept by key.
         final String _sql = "DELETE FROM purchased_subscription_products";
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
           // One step() runs the DELETE to completion. Its boolean result is ignored because a
           // DELETE returns no rows.
           _stmt.step();
           return null;
         } finally {
           _stmt.close();
         }
       });
   }

   /**
    * Runs the same query as getAll once, on the caller's thread, and returns a snapshot that does
    * not change when the table is later written.
    */
   @java.lang.Override
  public java.util.List<ProductRecord> queryAll() {
     final String _sql = "SELECT * FROM purchased_subscription_products";
     // Read-only and outside a transaction, like findByProduct. This blocks until every row has
     // been mapped.
     return (java.util.List<ProductRecord>) DBUtil.performBlocking(__db, true, false, (SQLiteConnection _connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
           final int _columnIndexOfPrimaryKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "primaryKey");
           final int _columnIndexOfSubscriptionStatusJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subscriptionStatusJson");
           final int _columnIndexOfProduct = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product");
           final int _columnIndexOfPlanId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "planId");
           final int _columnIndexOfPurchaseToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchaseToken");
           final int _columnIndexOfPurchaseState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchaseState");
           final int _columnIndexOfPurchaseTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchaseTime");
           final int _columnIndexOfOrderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "orderId");
           // An empty table gives an empty list, never null.
           final java.util.List<ProductRecord> _result = new ArrayList<ProductRecord>();
           while (_stmt.step()) {
             final ProductRecord _item;
             final Integer _tmpPrimaryKey;
             if (_stmt.isNull(_columnIndexOfPrimaryKey)) {
               _tmpPrimaryKey = null;
             } else {
               _tmpPrimaryKey = (int) (_stmt.getLong(_columnIndexOfPrimaryKey));
             }
             final String _tmpSubscriptionStatusJson;
             if (_stmt.isNull(_columnIndexOfSubscriptionStatusJson)) {
               _tmpSubscriptionStatusJson = null;
             } else {
               _tmpSubscriptionStatusJson = _stmt.getText(_columnIndexOfSubscriptionStatusJson);
             }
             final String _tmpProduct;
             if (_stmt.isNull(_columnIndexOfProduct)) {
               _tmpProduct = null;
             } else {
               _tmpProduct = _stmt.getText(_columnIndexOfProduct);
             }
             final String _tmpPlanId;
             if (_stmt.isNull(_columnIndexOfPlanId)) {
               _tmpPlanId = null;
             } else {
               _tmpPlanId = _stmt.getText(_columnIndexOfPlanId);
             }
             final String _tmpPurchaseToken;
             if (_stmt.isNull(_columnIndexOfPurchaseToken)) {
               _tmpPurchaseToken = null;
             } else {
               _tmpPurchaseToken = _stmt.getText(_columnIndexOfPurchaseToken);
             }
             final int _tmpPurchaseState;
             // purchaseState again has no null check, so a NULL stored value becomes 0 in the
             // record.
             _tmpPurchaseState = (int) (_stmt.getLong(_columnIndexOfPurchaseState));
             final Long _tmpPurchaseTime;
             if (_stmt.isNull(_columnIndexOfPurchaseTime)) {
               _tmpPurchaseTime = null;
             } else {
               _tmpPurchaseTime = _stmt.getLong(_columnIndexOfPurchaseTime);
             }
             final String _tmpOrderId;
             if (_stmt.isNull(_columnIndexOfOrderId)) {
               _tmpOrderId = null;
             } else {
               _tmpOrderId = _stmt.getText(_columnIndexOfOrderId);
             }
             _item = new ProductRecord(_tmpPrimaryKey,_tmpSubscriptionStatusJson,_tmpProduct,_tmpPlanId,_tmpPurchaseToken,_tmpPurchaseState,_tmpPurchaseTime,_tmpOrderId);
             _result.add(_item);
           }
           return _result;
         } finally {
           _stmt.close();
         }
       });
   }

   /**
    * Looks up a record by both purchase token and product, so the same token under a different
    * product is not a match.
    */
   @java.lang.Override
  public ProductRecord findByTokenAndProduct(final String purchaseToken, final String productId) {
     // Both conditions must hold. If either argument is null, it binds NULL, which equals nothing,
     // so the result is then always null.
     final String _sql = "SELECT * FROM purchased_subscription_products WHERE purchaseToken = ? AND product = ?";
     return (ProductRecord) DBUtil.performBlocking(__db, true, false, (SQLiteConnection _connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
           // Placeholder 1 is the token and 2 is the product, in the order they appear in the
           // WHERE clause. Swapping the arguments would search the wrong columns.
           if (purchaseToken == null) {
             _stmt.bindNull(1);
           } else {
             _stmt.bindText(1, purchaseToken);
           }
           if (productId == null) {
             _stmt.bindNull(2);
           } else {
             _stmt.bindText(2, productId);
           }
           final int _columnIndexOfPrimaryKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "primaryKey");
           final int _columnIndexOfSubscriptionStatusJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subscriptionStatusJson");
           final int _columnIndexOfProduct = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product");
           final int _columnIndexOfPlanId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "planId");
           final int _columnIndexOfPurchaseToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchaseToken");
           final int _columnIndexOfPurchaseState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchaseState");
           final int _columnIndexOfPurchaseTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchaseTime");
           final int _columnIndexOfOrderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "orderId");
           final ProductRecord _result;
           // Only the first matching row is mapped; any further matches are left unread when the
           // statement closes.
           if (_stmt.step()) {
             final Integer _tmpPrimaryKey;
             if (_stmt.isNull(_columnIndexOfPrimaryKey)) {
               _tmpPrimaryKey = null;
             } else {
               _tmpPrimaryKey = (int) (_stmt.getLong(_columnIndexOfPrimaryKey));
             }
             final String _tmpSubscriptionStatusJson;
             if (_stmt.isNull(_columnIndexOfSubscriptionStatusJson)) {
               _tmpSubscriptionStatusJson = null;
             } else {
               _tmpSubscriptionStatusJson = _stmt.getText(_columnIndexOfSubscriptionStatusJson);
             }
             final String _tmpProduct;
             if (_stmt.isNull(_columnIndexOfProduct)) {
               _tmpProduct = null;
             } else {
               _tmpProduct = _stmt.getText(_columnIndexOfProduct);
             }
             final String _tmpPlanId;
             if (_stmt.isNull(_columnIndexOfPlanId)) {
               _tmpPlanId = null;
             } else {
               _tmpPlanId = _stmt.getText(_columnIndexOfPlanId);
             }
             final String _tmpPurchaseToken;
             if (_stmt.isNull(_columnIndexOfPurchaseToken)) {
               _tmpPurchaseToken = null;
             } else {
               _tmpPurchaseToken = _stmt.getText(_columnIndexOfPurchaseToken);
             }
             final int _tmpPurchaseState;
             _tmpPurchaseState = (int) (_stmt.getLong(_columnIndexOfPurchaseState));
             final Long _tmpPurchaseTime;
             if (_stmt.isNull(_columnIndexOfPurchaseTime)) {
               _tmpPurchaseTime = null;
             } else {
               _tmpPurchaseTime = _stmt.getLong(_columnIndexOfPurchaseTime);
             }
             final String _tmpOrderId;
             if (_stmt.isNull(_columnIndexOfOrderId)) {
               _tmpOrderId = null;
             } else {
               _tmpOrderId = _stmt.getText(_columnIndexOfOrderId);
             }
             _result = new ProductRecord(_tmpPrimaryKey,_tmpSubscriptionStatusJson,_tmpProduct,_tmpPlanId,_tmpPurchaseToken,_tmpPurchaseState,_tmpPurchaseTime,_tmpOrderId);
           } else {
             // No matching row, so the caller gets null rather than an exception.
             _result = null;
           }
           return _result;
         } finally {
           _stmt.close();
         }
       });
   }

   /**
    * Inserts a batch of records with the same replace-on-clash rule as insert.
    */
   @java.lang.Override
  public void insertAll(final List<ProductRecord> products) {
     // All records go in one transaction. If one fails, the block throws and the batch is not
     // committed. An empty list opens and ends the transaction with no inserts.
     DBUtil.performBlocking(__db, false, true, (SQLiteConnection _connection) -> {
         // The cast selects the adapter's Iterable overload. Records are written in list order, so
         // a later record with the same primaryKey replaces an earlier one from the same batch.
         PurchasedSubscriptionDaoImpl.this.__insertionAdapterOfProductRecord.insert(_connection, (Iterable<ProductRecord>) products);
         return null;
       });
   }

   @java.lang.Override
  public Object fetchAll(final Continuation<? super java.util.List<ProductRecord>> p0) {
     final String _sql = "SELECT * FROM purchased_subscription_products";
     // This uses performSuspending rather than performBlocking, and passes p0 through. The row mapping matches queryAll, so a
     // column change has to be made in every copy.
     return DBUtil.performSuspending(__db, true, false, (SQLiteConnection _connection) -> {
         final SQLiteStatement _stmt = _connection.prepare(_sql);
         try {
           final int _columnIndexOfPrimaryKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "primaryKey");
           final int _columnIndexOfSubscriptionStatusJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subscriptionStatusJson");
           final int _columnIndexOfProduct = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product");
           final int _columnIndexOfPlanId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "planId");
           final int _columnIndexOfPurchaseToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchaseToken");
           final int _columnIndexOfPurchaseState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchaseState");
           final int _columnIndexOfPurchaseTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchaseTime");
           final int _columnIndexOfOrderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "orderId");
           // As in queryAll, an empty table produces an empty list, never null.
           final java.util.List<ProductRecord> _result = new ArrayList<ProductRecord>();
           while (_stmt.step()) {
             final ProductRecord _item;
             final Integer _tmpPrimaryKey;
             if (_stmt.isNull(_columnIndexOfPrimaryKey)) {
               _tmpPrimaryKey = null;
             } else {
               _tmpPrimaryKey = (int) (_stmt.getLong(_columnIndexOfPrimaryKey));
             }
             final String _tmpSubscriptionStatusJson;
             if (_stmt.isNull(_columnIndexOfSubscriptionStatusJson)) {
               _tmpSubscriptionStatusJson = null;
             } else {
               _tmpSubscriptionStatusJson = _stmt.getText(_columnIndexOfSubscriptionStatusJson);
             }
             final String _tmpProduct;
             if (_stmt.isNull(_columnIndexOfProduct)) {
               _tmpProduct = null;
             } else {
               _tmpProduct = _stmt.getText(_columnIndexOfProduct);
             }
             final String _tmpPlanId;
             if (_stmt.isNull(_columnIndexOfPlanId)) {
               _tmpPlanId = null;
             } else {
               _tmpPlanId = _stmt.getText(_columnIndexOfPlanId);
             }
             final String _tmpPurchaseToken;
             if (_stmt.isNull(_columnIndexOfPurchaseToken)) {
               _tmpPurchaseToken = null;
             } else {
               _tmpPurchaseToken = _stmt.getText(_columnIndexOfPurchaseToken);
             }
             final int _tmpPurchaseState;
             // The same NULL-to-0 rule applies to purchaseState here.
             _tmpPurchaseState = (int) (_stmt.getLong(_columnIndexOfPurchaseState));
             final Long _tmpPurchaseTime;
             if (_stmt.isNull(_columnIndexOfPurchaseTime)) {
               _tmpPurchaseTime = null;
             } else {
               _tmpPurchaseTime = _stmt.getLong(_columnIndexOfPurchaseTime);
             }
             final String _tmpOrderId;
             if (_stmt.isNull(_columnIndexOfOrderId)) {
               _tmpOrderId = null;
             } else {
               _tmpOrderId = _stmt.getText(_columnIndexOfOrderId);
             }
             _item = new ProductRecord(_tmpPrimaryKey,_tmpSubscriptionStatusJson,_tmpProduct,_tmpPlanId,_tmpPurchaseToken,_tmpPurchaseState,_tmpPurchaseTime,_tmpOrderId);
             _result.add(_item);
           }
           return _result;
         } finally {
           _stmt.close();
         }
       }, p0);
  }

   /**
    * Static helper outside the ProductDao contract. It returns the shared, raw, immutable empty
    * list, so calling add on the result throws UnsupportedOperationException.
    */
   public static List emptyList() {
       return Collections.EMPTY_LIST;
   }
}
