/*
 * Stores OneTimePurchasedProduct rows in the purchased_one_time_products table through Room. Two
 * adapters are built once in the constructor. An insert-or-replace adapter serves insert and
 * insertAll, and an update adapter serves update; both bind the same seven columns in the same
 * order. Reads prepare a SELECT, look up each column index by name and turn every row back into a
 * OneTimePurchasedProduct. Blocking methods borrow a connection through DBUtil.performBlocking,
 * fetchAll runs the same full read as a suspending call, and getAll returns a Flow that reruns the
 * read whenever the table changes.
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

import entity.OneTimePurchasedProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;





/**
 * Its only fields are the database and the two adapters, and every statement it prepares is closed
 * before the method that prepared it returns, so no statement outlives a single call.
 */
public final class PurchasedProductDaoImpl implements PurchasedProductDao {
    /**
     * Every method gets its connection from this database, either through DBUtil or through
     * FlowUtil.
     */
    private final RoomDatabase __db;
    /**
     * Insert adapter: it prepares the statement from createQuery and fills the placeholders for
     * each entity through bind, which calls bindValues.
     */
    private final EntityInsertAdapter __insertAdapterOfOneTimePurchasedProduct;
    /**
     * Update adapter: it uses the same bind and bindValues path as the insert adapter, but with
     * the UPDATE query and eight placeholders.
     */
    private final EntityDeleteOrUpdateAdapter __updateAdapterOfOneTimePurchasedProduct;

    public PurchasedProductDaoImpl(RoomDatabase db) {
        this.__db = db;
        this.__insertAdapterOfOneTimePurchasedProduct = new EntityInsertAdapter() {
            // Binds the seven values in the order of the column list in createQuery. Each nullable
            // text getter is checked first, so a missing value is stored as SQL NULL and not as
            // text. The key and purchaseState are numeric and are bound as longs every time.
            protected void bindValues(SQLiteStatement statement, OneTimePurchasedProduct oneTimePurchasedProduct) {
                statement.bindLong(1, oneTimePurchasedProduct.getPrimaryKey());
                if (oneTimePurchasedProduct.getSubscriptionStatusJson() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, oneTimePurchasedProduct.getSubscriptionStatusJson());
                }
                if (oneTimePurchasedProduct.getProduct() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, oneTimePurchasedProduct.getProduct());
                }
                if (oneTimePurchasedProduct.getPlanId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, oneTimePurchasedProduct.getPlanId());
                }
                if (oneTimePurchasedProduct.getPurchaseToken() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, oneTimePurchasedProduct.getPurchaseToken());
                }
                statement.bindLong(6, oneTimePurchasedProduct.getPurchaseState());
                if (oneTimePurchasedProduct.getOrderId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, oneTimePurchasedProduct.getOrderId());
                }
            }

            @Override
            protected String createQuery() {
                // nullif(?, 0) turns a key of 0 into NULL. For example, a product built with key 0
                // is inserted with a NULL key, which SQLite fills in itself when the column is an
                // integer primary key. A product with key 5 is stored as 5 and replaces any row
                // already holding key 5. OR REPLACE deletes a row whose key or unique value
                // clashes before it inserts.
                return "INSERT OR REPLACE INTO `purchased_one_time_products` (`primaryKey`,`subscriptionStatusJson`,`product`,`planId`,`purchaseToken`,`purchaseState`,`orderId`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, Object entity) {
                bindValues(statement, (OneTimePurchasedProduct) entity);
            }
        };
        this.__updateAdapterOfOneTimePurchasedProduct = new EntityDeleteOrUpdateAdapter() {
            // Binds the seven SET values in the same order as the insert adapter, then binds the
            // key a second time at position 8 for the WHERE clause. The row is matched by its own
            // primary key and rewritten in place, with the key set to its current value.
            protected void bindValues(SQLiteStatement statement, OneTimePurchasedProduct oneTimePurchasedProduct) {
                statement.bindLong(1, oneTimePurchasedProduct.getPrimaryKey());
                if (oneTimePurchasedProduct.getSubscriptionStatusJson() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, oneTimePurchasedProduct.getSubscriptionStatusJson());
                }
                if (oneTimePurchasedProduct.getProduct() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, oneTimePurchasedProduct.getProduct());
                }
                if (oneTimePurchasedProduct.getPlanId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, oneTimePurchasedProduct.getPlanId());
                }
                if (oneTimePurchasedProduct.getPurchaseToken() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, oneTimePurchasedProduct.getPurchaseToken());
                }
                statement.bindLong(6, oneTimePurchasedProduct.getPurchaseState());
                if (oneTimePurchasedProduct.getOrderId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, oneTimePurchasedProduct.getOrderId());
                }
                statement.bindLong(8, oneTimePurchasedProduct.getPrimaryKey());
            }

            @Override
            protected String createQuery() {
                // OR ABORT stops the statement and undoes its change if a constraint fails. An
                // entity whose key matches no row changes nothing and raises no error.
                return "UPDATE OR ABORT `purchased_one_time_products` SET `primaryKey` = ?,`subscriptionStatusJson` = ?,`product` = ?,`planId` = ?,`purchaseToken` = ?,`purchaseState` = ?,`orderId` = ? WHERE `primaryKey` = ?";
            }

            @Override
            protected void bind(SQLiteStatement statement, Object entity) {
                bindValues(statement, (OneTimePurchasedProduct) entity);
            }
        };
    }

    @Override
    public Object fetchAll(Continuation continuation) {
        return DBUtil.performSuspending(this.__db, true, false, connection -> PurchasedProductDaoImpl.queryAllRows((SQLiteConnection) connection), continuation);
    }

    @Override
    public void clear() {
        // The arguments false, true ask for a writable connection inside a transaction, because
        // this is a delete.
        DBUtil.performBlocking(this.__db, false, true, connection -> {
            SQLiteStatement statement = ((SQLiteConnection) connection).prepare("DELETE FROM purchased_one_time_products");
            // step executes the delete. The statement is closed on the normal path and again in
            // the catch path, and any failure is rethrown unchanged after closing.
            try {
                statement.step();
                statement.close();
                return null;
            } catch (Throwable t) {
                statement.close();
                throw t;
            }
        });
    }

    @Override
    public List<OneTimePurchasedProduct> queryAll() {
        return (List) DBUtil.performBlocking(this.__db, true, false, connection -> {
            String subscriptionStatusJson;
            String product;
            String planId;
            String purchaseToken;
            String orderId;
            SQLiteStatement statement = ((SQLiteConnection) connection).prepare("SELECT * FROM purchased_one_time_products");
            try {
                // Column indexes are looked up by name once, before the loop. The mapping
                // therefore does not depend on the table's column order, and a missing column
                // throws before any row is read.
                int primaryKeyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "primaryKey");
                int subscriptionStatusJsonIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "subscriptionStatusJson");
                int productIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "product");
                int planIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "planId");
                int purchaseTokenIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "purchaseToken");
                int purchaseStateIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "purchaseState");
                int orderIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "orderId");
                ArrayList arrayList = new ArrayList();
                while (statement.step()) {
                    // Integer columns are read as long and narrowed to int, which keeps only the
                    // low 32 bits. For example, a stored value of 4294967297 would come back as 1.
                    int primaryKey = (int) statement.getLong(primaryKeyIndex);
                    // Each text column is tested with isNull first, so a SQL NULL comes back as a
                    // Java null and not as text.
                    if (statement.isNull(subscriptionStatusJsonIndex)) {
                        subscriptionStatusJson = null;
                    } else {
                        subscriptionStatusJson = statement.getText(subscriptionStatusJsonIndex);
                    }
                    if (statement.isNull(productIndex)) {
                        product = null;
                    } else {
                        product = statement.getText(productIndex);
                    }
                    if (statement.isNull(planIdIndex)) {
                        planId = null;
                    } else {
                        planId = statement.getText(planIdIndex);
                    }
                    if (statement.isNull(purchaseTokenIndex)) {
                        purchaseToken = null;
                    } else {
                        purchaseToken = statement.getText(purchaseTokenIndex);
                    }
                    int purchaseState = (int) statement.getLong(purchaseStateIndex);
                    if (statement.isNull(orderIdIndex)) {
                        orderId = null;
                    } else {
                        orderId = statement.getText(orderIdIndex);
                    }
                    // The constructor arguments follow the same column order that bindValues
                    // writes.
                    arrayList.add(new OneTimePurchasedProduct(primaryKey, subscriptionStatusJson, product, planId, purchaseToken, purchaseState, orderId));
                }
                return arrayList;
            } finally {
                // The statement is closed whether the loop finishes or a read throws.
                statement.close();
            }
        });
    }

    @Override
    public void insertAll(final List<OneTimePurchasedProduct> list) {
        // getClass() is called only so that a null list throws NullPointerException before any
        // database work starts.
        list.getClass();
        // Runs on a writable connection inside one transaction, so either the whole list is
        // written or, if any insert throws, none of it is.
        DBUtil.performBlocking(this.__db, false, true, connection -> PurchasedProductDaoImpl.this.insertAllInTransaction(list, (SQLiteConnection) connection));
    }

    @Override
    public void insert(final OneTimePurchasedProduct oneTimePurchasedProduct) {
        // Fails fast on a null product, as insertAll does for a null list.
        oneTimePurchasedProduct.getClass();
        DBUtil.performBlocking(this.__db, false, true, connection -> PurchasedProductDaoImpl.this.insertInTransaction(oneTimePurchasedProduct, (SQLiteConnection) connection));
    }

    @Override
    public OneTimePurchasedProduct findByTokenAndProduct(final String purchaseToken, final String product) {
        return (OneTimePurchasedProduct) DBUtil.performBlocking(this.__db, true, false, connection -> {
            String subscriptionStatusJson;
            String productValue;
            String planId;
            String purchaseTokenValue;
            String orderId;
            SQLiteStatement statement = ((SQLiteConnection) connection).prepare("SELECT * FROM purchased_one_time_products WHERE purchaseToken = ? AND product = ?");
            try {
                if (purchaseToken == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, purchaseToken);
                }
                if (product == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, product);
                }
                // Column indexes are resolved by name, as in queryAll. This happens after binding
                // and before the first step.
                int primaryKeyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "primaryKey");
                int subscriptionStatusJsonIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "subscriptionStatusJson");
                int productIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "product");
                int planIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "planId");
                int purchaseTokenIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "purchaseToken");
                int purchaseStateIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "purchaseState");
                int orderIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "orderId");
                OneTimePurchasedProduct oneTimePurchasedProduct = null;
                // step is called at most once, so only the first matching row is read and any
                // further matches are ignored.
                if (statement.step()) {
                    int primaryKey = (int) statement.getLong(primaryKeyIndex);
                    if (statement.isNull(subscriptionStatusJsonIndex)) {
                        subscriptionStatusJson = null;
                    } else {
                        subscriptionStatusJson = statement.getText(subscriptionStatusJsonIndex);
                    }
                    if (statement.isNull(productIndex)) {
                        productValue = null;
                    } else {
                        productValue = statement.getText(productIndex);
                    }
                    if (statement.isNull(planIdIndex)) {
                        planId = null;
                    } else {
                        planId = statement.getText(planIdIndex);
                    }
                    if (statement.isNull(purchaseTokenIndex)) {
                        purchaseTokenValue = null;
                    } else {
                        purchaseTokenValue = statement.getText(purchaseTokenIndex);
                    }
                    int purchaseState = (int) statement.getLong(purchaseStateIndex);
                    if (statement.isNull(orderIdIndex)) {
                        orderId = null;
                    } else {
                        orderId = statement.getText(orderIdIndex);
                    }
                    oneTimePurchasedProduct = new OneTimePurchasedProduct(primaryKey, subscriptionStatusJson, productValue, planId, purchaseTokenValue, purchaseState, orderId);
                }
                return oneTimePurchasedProduct;
            } finally {
                statement.close();
            }
        });
    }

    @Override
    public void update(final OneTimePurchasedProduct oneTimePurchasedProduct) {
        // Fails fast on a null product before the database is touched.
        oneTimePurchasedProduct.getClass();
        // Runs on a writable connection in a transaction. The update adapter finds the row to
        // rewrite by the product's primary key.
        DBUtil.performBlocking(this.__db, false, true, connection -> PurchasedProductDaoImpl.this.updateInTransaction(oneTimePurchasedProduct, (SQLiteConnection) connection));
    }

    @Override
    public Flow getAll() {
        return FlowUtil.createFlow(this.__db, false, new String[]{"purchased_one_time_products"}, connection -> PurchasedProductDaoImpl.queryAllRowsForFlow((SQLiteConnection) connection));
    }

    /**
     * Returns null only because the block given to DBUtil must produce a value.
     */
    private Object insertAllInTransaction(List<OneTimePurchasedProduct> list, SQLiteConnection connection) {
        // Every element goes through the same insert-or-replace statement. If two elements share a
        // nonzero key, the later one replaces the earlier, while each element with key 0 becomes
        // its own row.
        this.__insertAdapterOfOneTimePurchasedProduct.insert(connection, (Iterable<OneTimePurchasedProduct>) list);
        return null;
    }

    private Object insertInTransaction(OneTimePurchasedProduct oneTimePurchasedProduct, SQLiteConnection connection) {
        // Inserts the single product with the same replace and key-0 rules as insertAll.
        this.__insertAdapterOfOneTimePurchasedProduct.insert(connection, oneTimePurchasedProduct);
        return null;
    }

    private Object updateInTransaction(OneTimePurchasedProduct oneTimePurchasedProduct, SQLiteConnection connection) {
        // handle runs the UPDATE for this one entity. Nothing is returned to the caller.
        this.__updateAdapterOfOneTimePurchasedProduct.handle(connection, oneTimePurchasedProduct);
        return null;
    }

    /**
     * No type converters are needed, because every column maps directly to a Java int or String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }

    /**
     * Used by fetchAll. It reads the whole table on the connection it is given and closes its
     * statement before returning, leaving the connection itself to the caller.
     */
    public static List queryAllRows(SQLiteConnection connection) {
        String subscriptionStatusJson;
        String product;
        String planId;
        String purchaseToken;
        String orderId;
        SQLiteStatement statement = connection.prepare("SELECT * FROM purchased_one_time_products");
        try {
            int primaryKeyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "primaryKey");
            int subscriptionStatusJsonIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "subscriptionStatusJson");
            int productIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "product");
            int planIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "planId");
            int purchaseTokenIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "purchaseToken");
            int purchaseStateIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "purchaseState");
            int orderIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "orderId");
            ArrayList arrayList = new ArrayList();
            while (statement.step()) {
                int primaryKey = (int) statement.getLong(primaryKeyIndex);
                if (statement.isNull(subscriptionStatusJsonIndex)) {
                    subscriptionStatusJson = null;
                } else {
                    subscriptionStatusJson = statement.getText(subscriptionStatusJsonIndex);
                }
                if (statement.isNull(productIndex)) {
                    product = null;
                } else {
                    product = statement.getText(productIndex);
                }
                if (statement.isNull(planIdIndex)) {
                    planId = null;
                } else {
                    planId = statement.getText(planIdIndex);
                }
                if (statement.isNull(purchaseTokenIndex)) {
                    purchaseToken = null;
                } else {
                    purchaseToken = statement.getText(purchaseTokenIndex);
                }
                int purchaseState = (int) statement.getLong(purchaseStateIndex);
                if (statement.isNull(orderIdIndex)) {
                    orderId = null;
                } else {
                    orderId = statement.getText(orderIdIndex);
                }
                arrayList.add(new OneTimePurchasedProduct(primaryKey, subscriptionStatusJson, product, planId, purchaseToken, purchaseState, orderId));
            }
            return arrayList;
        } finally {
            statement.close();
        }
    }

    /**
     * Same read and mapping as queryAllRows, called here by getAll. Each emission of the Flow
     * builds a fresh list.
     */
    public static List queryAllRowsForFlow(SQLiteConnection connection) {
        String subscriptionStatusJson;
        String product;
        String planId;
        String purchaseToken;
        String orderId;
        SQLiteStatement statement = connection.prepare("SELECT * FROM purchased_one_time_products");
        try {
            int primaryKeyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "primaryKey");
            int subscriptionStatusJsonIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "subscriptionStatusJson");
            int productIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "product");
            int planIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "planId");
            int purchaseTokenIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "purchaseToken");
            int purchaseStateIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "purchaseState");
            int orderIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "orderId");
            ArrayList arrayList = new ArrayList();
            while (statement.step()) {
                int primaryKey = (int) statement.getLong(primaryKeyIndex);
                if (statement.isNull(subscriptionStatusJsonIndex)) {
                    subscriptionStatusJson = null;
                } else {
                    subscriptionStatusJson = statement.getText(subscriptionStatusJsonIndex);
                }
                if (statement.isNull(productIndex)) {
                    product = null;
                } else {
                    product = statement.getText(productIndex);
                }
                if (statement.isNull(planIdIndex)) {
                    planId = null;
                } else {
                    planId = statement.getText(planIdIndex);
                }
                if (statement.isNull(purchaseTokenIndex)) {
                    purchaseToken = null;
                } else {
                    purchaseToken = statement.getText(purchaseTokenIndex);
                }
                int purchaseState = (int) statement.getLong(purchaseStateIndex);
                if (statement.isNull(orderIdIndex)) {
                    orderId = null;
                } else {
                    orderId = statement.getText(orderIdIndex);
                }
                arrayList.add(new OneTimePurchasedProduct(primaryKey, subscriptionStatusJson, product, planId, purchaseToken, purchaseState, orderId));
            }
            return arrayList;
        } finally {
            statement.close();
        }
    }
}
