package app.billing2;

import d7.ProductRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import n8.f_2;

import q1.g_2;
import q1.i_2;
import q1.x_2;

import database2.l_2;

import z1.b_2;
import z1.e_2;

/**
 * Persists ProductRecord rows in the purchased_subscription_products table. Writes bind values by
 * placeholder position. Reads look columns up by name, so changing column order in SELECT * does
 * not affect them.
 */
public final class PurchasedSubscriptionDaoImpl implements ProductDao {
   private final x_2 __db;

   private final i_2<ProductRecord> __insertionAdapterOfProductRecord;

   private final g_2<ProductRecord> __updateAdapterOfProductRecord;

   public PurchasedSubscriptionDaoImpl(x_2 __db_) {
     this.__db = __db_;
     this.__insertionAdapterOfProductRecord = new i_2<ProductRecord>() {
         @java.lang.Override
         protected String b() {
           // INSERT OR REPLACE removes any row that conflicts on a key or unique constraint and
           // inserts the new one, so saving a record with an existing primaryKey overwrites that
           // row rather than failing.
           return "INSERT OR REPLACE INTO `purchased_subscription_products` (`primaryKey`,`subscriptionStatusJson`,`product`,`planId`,`purchaseToken`,`purchaseState`,`purchaseTime`,`orderId`) VALUES (?,?,?,?,?,?,?,?)";
         }

         @java.lang.Override
         protected void a(e_2 statement, ProductRecord entity) {
           // Bind positions 1 to 8 follow the column list in the INSERT text. Adding, removing or
           // reordering a column means changing the SQL and these indexes together.
           if (entity.c() == null) {
             statement.c(1);
           } else {
             statement.a(1, entity.c());
           }
           if (entity.h() == null) {
             statement.c(2);
           } else {
             statement.y(2, entity.h());
           }
           if (entity.d() == null) {
             statement.c(3);
           } else {
             statement.y(3, entity.d());
           }
           if (entity.b() == null) {
             statement.c(4);
           } else {
             statement.y(4, entity.b());
           }
           if (entity.g() == null) {
             statement.c(5);
           } else {
             statement.y(5, entity.g());
           }
           // purchaseState is the only column bound without a null branch. The read side also maps
           // it to a plain int.
           statement.a(6, entity.e());
           if (entity.f() == null) {
             statement.c(7);
           } else {
             statement.a(7, entity.f());
           }
           if (entity.a() == null) {
             statement.c(8);
           } else {
             statement.y(8, entity.a());
           }
         }
       };
     this.__updateAdapterOfProductRecord = new g_2<ProductRecord>() {
         @java.lang.Override
         protected String b() {
           // The key is both SET and matched in WHERE, so placeholder 9 must carry the same value
           // as placeholder 1, or the row is looked up by one key and rewritten with another. OR
           // ABORT stops the statement on a constraint conflict instead of replacing rows.
           return "UPDATE OR ABORT `purchased_subscription_products` SET `primaryKey` = ?,`subscriptionStatusJson` = ?,`product` = ?,`planId` = ?,`purchaseToken` = ?,`purchaseState` = ?,`purchaseTime` = ?,`orderId` = ? WHERE `primaryKey` = ?";
         }

         @java.lang.Override
         protected void a(e_2 statement, ProductRecord entity) {
           if (entity.c() == null) {
             statement.c(1);
           } else {
             statement.a(1, entity.c());
           }
           if (entity.h() == null) {
             statement.c(2);
           } else {
             statement.y(2, entity.h());
           }
           if (entity.d() == null) {
             statement.c(3);
           } else {
             statement.y(3, entity.d());
           }
           if (entity.b() == null) {
             statement.c(4);
           } else {
             statement.y(4, entity.b());
           }
           if (entity.g() == null) {
             statement.c(5);
           } else {
             statement.y(5, entity.g());
           }
           statement.a(6, entity.e());
           if (entity.f() == null) {
             statement.c(7);
           } else {
             statement.a(7, entity.f());
           }
           if (entity.a() == null) {
             statement.c(8);
           } else {
             statement.y(8, entity.a());
           }
           // Placeholder 9 is the WHERE key. When it is null, "primaryKey = NULL" is never true in
           // SQL, so the update changes no row.
           if (entity.c() == null) {
             statement.c(9);
           } else {
             statement.a(9, entity.c());
           }
         }
       };
   }

   @java.lang.Override
  public void insert(final ProductRecord appSettings) {
     // Writes pass false, true to this call and reads pass true, false. A new method should keep
     // the pattern of the group it belongs to.
     w1.b_2.d(__db, false, true, (b_2 _connection) -> {
         PurchasedSubscriptionDaoImpl.this.__insertionAdapterOfProductRecord.d(_connection, appSettings);
         return null;
       });
   }

   @java.lang.Override
  public void update(final ProductRecord appSettings) {
     w1.b_2.d(__db, false, true, (b_2 _connection) -> {
         PurchasedSubscriptionDaoImpl.this.__updateAdapterOfProductRecord.c(_connection, appSettings);
         return null;
       });
   }

   @java.lang.Override
  public ProductRecord findByProduct(final String productId) {
     // Only the first matching row is read. There is no ORDER BY, so when several rows share a
     // product, which one comes back is not fixed.
     final String _sql = "SELECT * FROM purchased_subscription_products WHERE product = ?";
     return (ProductRecord) w1.b_2.d(__db, true, false, (b_2 _connection) -> {
         final e_2 _stmt = _connection.f0(_sql);
         try {
           // A null productId makes the condition "product = NULL", which matches nothing, so the
           // method returns null.
           if (productId == null) {
             _stmt.c(1);
           } else {
             _stmt.y(1, productId);
           }
           final int _columnIndexOfPrimaryKey = l_2.d(_stmt, "primaryKey");
           final int _columnIndexOfSubscriptionStatusJson = l_2.d(_stmt, "subscriptionStatusJson");
           final int _columnIndexOfProduct = l_2.d(_stmt, "product");
           final int _columnIndexOfPlanId = l_2.d(_stmt, "planId");
           final int _columnIndexOfPurchaseToken = l_2.d(_stmt, "purchaseToken");
           final int _columnIndexOfPurchaseState = l_2.d(_stmt, "purchaseState");
           final int _columnIndexOfPurchaseTime = l_2.d(_stmt, "purchaseTime");
           final int _columnIndexOfOrderId = l_2.d(_stmt, "orderId");
           final ProductRecord _result;
           // No row gives a null result, not an exception.
           if (_stmt.d0()) {
             final Integer _tmpPrimaryKey;
             if (_stmt.isNull(_columnIndexOfPrimaryKey)) {
               _tmpPrimaryKey = null;
             } else {
               // The stored integer is narrowed to int, which keeps only the low 32 bits. For
               // example, 4294967301 (2^32 + 5) becomes 5.
               _tmpPrimaryKey = (int) (_stmt.getLong(_columnIndexOfPrimaryKey));
             }
             final String _tmpSubscriptionStatusJson;
             if (_stmt.isNull(_columnIndexOfSubscriptionStatusJson)) {
               _tmpSubscriptionStatusJson = null;
             } else {
               _tmpSubscriptionStatusJson = _stmt.P(_columnIndexOfSubscriptionStatusJson);
             }
             final String _tmpProduct;
             if (_stmt.isNull(_columnIndexOfProduct)) {
               _tmpProduct = null;
             } else {
               _tmpProduct = _stmt.P(_columnIndexOfProduct);
             }
             final String _tmpPlanId;
             if (_stmt.isNull(_columnIndexOfPlanId)) {
               _tmpPlanId = null;
             } else {
               _tmpPlanId = _stmt.P(_columnIndexOfPlanId);
             }
             final String _tmpPurchaseToken;
             if (_stmt.isNull(_columnIndexOfPurchaseToken)) {
               _tmpPurchaseToken = null;
             } else {
               _tmpPurchaseToken = _stmt.P(_columnIndexOfPurchaseToken);
             }
             final int _tmpPurchaseState;
             // Read without an isNull check, to match the int constructor parameter.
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
               _tmpOrderId = _stmt.P(_columnIndexOfOrderId);
             }
             // Arguments follow the ProductRecord constructor order, which is not the same as the
             // column order. Check both when a column changes.
             _result = new ProductRecord(_tmpPrimaryKey,_tmpSubscriptionStatusJson,_tmpProduct,_tmpPlanId,_tmpPurchaseToken,_tmpPurchaseState,_tmpPurchaseTime,_tmpOrderId);
           } else {
             _result = null;
           }
           return _result;
         } finally {
           // The statement is closed in finally, so a failed read does not leave it open.
           _stmt.close();
         }
       });
   }

   @java.lang.Override
  public i9.e_2<java.util.List<ProductRecord>> getAll() {
     final String _sql = "SELECT * FROM purchased_subscription_products";
     // The table name in this array is separate from the SQL text. Renaming the table means
     // updating both places.
     return s1.j_2.a(__db, false, new String[] {"purchased_subscription_products"}, (b_2 _connection) -> {
         final e_2 _stmt = _connection.f0(_sql);
         try {
           final int _columnIndexOfPrimaryKey = l_2.d(_stmt, "primaryKey");
           final int _columnIndexOfSubscriptionStatusJson = l_2.d(_stmt, "subscriptionStatusJson");
           final int _columnIndexOfProduct = l_2.d(_stmt, "product");
           final int _columnIndexOfPlanId = l_2.d(_stmt, "planId");
           final int _columnIndexOfPurchaseToken = l_2.d(_stmt, "purchaseToken");
           final int _columnIndexOfPurchaseState = l_2.d(_stmt, "purchaseState");
           final int _columnIndexOfPurchaseTime = l_2.d(_stmt, "purchaseTime");
           final int _columnIndexOfOrderId = l_2.d(_stmt, "orderId");
           // An empty table gives an empty list, never null.
           final java.util.List<ProductRecord> _result = new ArrayList<ProductRecord>();
           while (_stmt.d0()) {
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
               _tmpSubscriptionStatusJson = _stmt.P(_columnIndexOfSubscriptionStatusJson);
             }
             final String _tmpProduct;
             if (_stmt.isNull(_columnIndexOfProduct)) {
               _tmpProduct = null;
             } else {
               _tmpProduct = _stmt.P(_columnIndexOfProduct);
             }
             final String _tmpPlanId;
             if (_stmt.isNull(_columnIndexOfPlanId)) {
               _tmpPlanId = null;
             } else {
               _tmpPlanId = _stmt.P(_columnIndexOfPlanId);
             }
             final String _tmpPurchaseToken;
             if (_stmt.isNull(_columnIndexOfPurchaseToken)) {
               _tmpPurchaseToken = null;
             } else {
               _tmpPurchaseToken = _stmt.P(_columnIndexOfPurchaseToken);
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
               _tmpOrderId = _stmt.P(_columnIndexOfOrderId);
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

   @java.lang.Override
  public void clear() {
     w1.b_2.d(__db, false, true, (b_2 _connection) -> {
         final String _sql = "DELETE FROM purchased_subscription_products";
         final e_2 _stmt = _connection.f0(_sql);
         try {
           // This is the same call the queries use to advance rows. A DELETE yields no rows, so
           // its result is ignored.
           _stmt.d0();
           return null;
         } finally {
           _stmt.close();
         }
       });
   }

   @java.lang.Override
  public java.util.List<ProductRecord> queryAll() {
     final String _sql = "SELECT * FROM purchased_subscription_products";
     // This returns the same rows as getAll and fetchAll, built the same way, but as a plain list
     // from this single call.
     return (java.util.List<ProductRecord>) w1.b_2.d(__db, true, false, (b_2 _connection) -> {
         final e_2 _stmt = _connection.f0(_sql);
         try {
           final int _columnIndexOfPrimaryKey = l_2.d(_stmt, "primaryKey");
           final int _columnIndexOfSubscriptionStatusJson = l_2.d(_stmt, "subscriptionStatusJson");
           final int _columnIndexOfProduct = l_2.d(_stmt, "product");
           final int _columnIndexOfPlanId = l_2.d(_stmt, "planId");
           final int _columnIndexOfPurchaseToken = l_2.d(_stmt, "purchaseToken");
           final int _columnIndexOfPurchaseState = l_2.d(_stmt, "purchaseState");
           final int _columnIndexOfPurchaseTime = l_2.d(_stmt, "purchaseTime");
           final int _columnIndexOfOrderId = l_2.d(_stmt, "orderId");
           final java.util.List<ProductRecord> _result = new ArrayList<ProductRecord>();
           while (_stmt.d0()) {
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
               _tmpSubscriptionStatusJson = _stmt.P(_columnIndexOfSubscriptionStatusJson);
             }
             final String _tmpProduct;
             if (_stmt.isNull(_columnIndexOfProduct)) {
               _tmpProduct = null;
             } else {
               _tmpProduct = _stmt.P(_columnIndexOfProduct);
             }
             final String _tmpPlanId;
             if (_stmt.isNull(_columnIndexOfPlanId)) {
               _tmpPlanId = null;
             } else {
               _tmpPlanId = _stmt.P(_columnIndexOfPlanId);
             }
             final String _tmpPurchaseToken;
             if (_stmt.isNull(_columnIndexOfPurchaseToken)) {
               _tmpPurchaseToken = null;
             } else {
               _tmpPurchaseToken = _stmt.P(_columnIndexOfPurchaseToken);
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
               _tmpOrderId = _stmt.P(_columnIndexOfOrderId);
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

   @java.lang.Override
  public ProductRecord findByTokenAndProduct(final String purchaseToken, final String productId) {
     // Both values must match, and a null in either one matches no row. When several rows match,
     // only the first is returned, and with no ORDER BY which row that is is not fixed.
     final String _sql = "SELECT * FROM purchased_subscription_products WHERE purchaseToken = ? AND product = ?";
     return (ProductRecord) w1.b_2.d(__db, true, false, (b_2 _connection) -> {
         final e_2 _stmt = _connection.f0(_sql);
         try {
           if (purchaseToken == null) {
             _stmt.c(1);
           } else {
             _stmt.y(1, purchaseToken);
           }
           if (productId == null) {
             _stmt.c(2);
           } else {
             _stmt.y(2, productId);
           }
           final int _columnIndexOfPrimaryKey = l_2.d(_stmt, "primaryKey");
           final int _columnIndexOfSubscriptionStatusJson = l_2.d(_stmt, "subscriptionStatusJson");
           final int _columnIndexOfProduct = l_2.d(_stmt, "product");
           final int _columnIndexOfPlanId = l_2.d(_stmt, "planId");
           final int _columnIndexOfPurchaseToken = l_2.d(_stmt, "purchaseToken");
           final int _columnIndexOfPurchaseState = l_2.d(_stmt, "purchaseState");
           final int _columnIndexOfPurchaseTime = l_2.d(_stmt, "purchaseTime");
           final int _columnIndexOfOrderId = l_2.d(_stmt, "orderId");
           final ProductRecord _result;
           if (_stmt.d0()) {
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
               _tmpSubscriptionStatusJson = _stmt.P(_columnIndexOfSubscriptionStatusJson);
             }
             final String _tmpProduct;
             if (_stmt.isNull(_columnIndexOfProduct)) {
               _tmpProduct = null;
             } else {
               _tmpProduct = _stmt.P(_columnIndexOfProduct);
             }
             final String _tmpPlanId;
             if (_stmt.isNull(_columnIndexOfPlanId)) {
               _tmpPlanId = null;
             } else {
               _tmpPlanId = _stmt.P(_columnIndexOfPlanId);
             }
             final String _tmpPurchaseToken;
             if (_stmt.isNull(_columnIndexOfPurchaseToken)) {
               _tmpPurchaseToken = null;
             } else {
               _tmpPurchaseToken = _stmt.P(_columnIndexOfPurchaseToken);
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
               _tmpOrderId = _stmt.P(_columnIndexOfOrderId);
             }
             _result = new ProductRecord(_tmpPrimaryKey,_tmpSubscriptionStatusJson,_tmpProduct,_tmpPlanId,_tmpPurchaseToken,_tmpPurchaseState,_tmpPurchaseTime,_tmpOrderId);
           } else {
             _result = null;
           }
           return _result;
         } finally {
           _stmt.close();
         }
       });
   }

   @java.lang.Override
  public void insertAll(final List<ProductRecord> products) {
     w1.b_2.d(__db, false, true, (b_2 _connection) -> {
         // The whole list goes through one wrapped call. Each element follows the INSERT OR
         // REPLACE rule, so a later element with the same key replaces an earlier one.
         PurchasedSubscriptionDaoImpl.this.__insertionAdapterOfProductRecord.c(_connection, products);
         return null;
       });
   }

   @java.lang.Override
  public Object fetchAll(final f_2<? super java.util.List<ProductRecord>> p0) {
     final String _sql = "SELECT * FROM purchased_subscription_products";
     // This uses e rather than d, and passes p0 through. The row mapping matches queryAll, so a
     // column change has to be made in every copy.
     return w1.b_2.e(__db, true, false, (b_2 _connection) -> {
         final e_2 _stmt = _connection.f0(_sql);
         try {
           final int _columnIndexOfPrimaryKey = l_2.d(_stmt, "primaryKey");
           final int _columnIndexOfSubscriptionStatusJson = l_2.d(_stmt, "subscriptionStatusJson");
           final int _columnIndexOfProduct = l_2.d(_stmt, "product");
           final int _columnIndexOfPlanId = l_2.d(_stmt, "planId");
           final int _columnIndexOfPurchaseToken = l_2.d(_stmt, "purchaseToken");
           final int _columnIndexOfPurchaseState = l_2.d(_stmt, "purchaseState");
           final int _columnIndexOfPurchaseTime = l_2.d(_stmt, "purchaseTime");
           final int _columnIndexOfOrderId = l_2.d(_stmt, "orderId");
           final java.util.List<ProductRecord> _result = new ArrayList<ProductRecord>();
           while (_stmt.d0()) {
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
               _tmpSubscriptionStatusJson = _stmt.P(_columnIndexOfSubscriptionStatusJson);
             }
             final String _tmpProduct;
             if (_stmt.isNull(_columnIndexOfProduct)) {
               _tmpProduct = null;
             } else {
               _tmpProduct = _stmt.P(_columnIndexOfProduct);
             }
             final String _tmpPlanId;
             if (_stmt.isNull(_columnIndexOfPlanId)) {
               _tmpPlanId = null;
             } else {
               _tmpPlanId = _stmt.P(_columnIndexOfPlanId);
             }
             final String _tmpPurchaseToken;
             if (_stmt.isNull(_columnIndexOfPurchaseToken)) {
               _tmpPurchaseToken = null;
             } else {
               _tmpPurchaseToken = _stmt.P(_columnIndexOfPurchaseToken);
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
               _tmpOrderId = _stmt.P(_columnIndexOfOrderId);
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
    * Returns the shared raw Collections.EMPTY_LIST, which is immutable. Adding to it throws
    * UnsupportedOperationException.
    */
   public static List emptyList() {
       return Collections.EMPTY_LIST;
   }
}
