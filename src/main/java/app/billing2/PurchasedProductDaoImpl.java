package app.billing2;

import entity.OneTimePurchasedProduct;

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
 * Reads and writes rows of purchased_one_time_products. The row mapping appears in queryAll,
 * findByTokenAndProduct, queryAllRows and queryAllRowsForFlow, so a column change must be made in
 * all four and in both adapters.
 */
public final class PurchasedProductDaoImpl implements PurchasedProductDao {
    private final x_2 __db;
    private final i_2 __insertAdapterOfOneTimePurchasedProduct;
    private final g_2 __updateAdapterOfOneTimePurchasedProduct;

    public PurchasedProductDaoImpl(x_2 db) {
        this.__db = db;
        this.__insertAdapterOfOneTimePurchasedProduct = new i_2() {
            protected void bindValues(e_2 statement, OneTimePurchasedProduct oneTimePurchasedProduct) {
                // primaryKey is a primitive here, so it has no null branch; 0 is the value that
                // nullif in the SQL turns into NULL.
                statement.a(1, oneTimePurchasedProduct.getPrimaryKey());
                if (oneTimePurchasedProduct.getSubscriptionStatusJson() == null) {
                    statement.c(2);
                } else {
                    statement.y(2, oneTimePurchasedProduct.getSubscriptionStatusJson());
                }
                if (oneTimePurchasedProduct.getProduct() == null) {
                    statement.c(3);
                } else {
                    statement.y(3, oneTimePurchasedProduct.getProduct());
                }
                if (oneTimePurchasedProduct.getPlanId() == null) {
                    statement.c(4);
                } else {
                    statement.y(4, oneTimePurchasedProduct.getPlanId());
                }
                if (oneTimePurchasedProduct.getPurchaseToken() == null) {
                    statement.c(5);
                } else {
                    statement.y(5, oneTimePurchasedProduct.getPurchaseToken());
                }
                statement.a(6, oneTimePurchasedProduct.getPurchaseState());
                if (oneTimePurchasedProduct.getOrderId() == null) {
                    statement.c(7);
                } else {
                    statement.y(7, oneTimePurchasedProduct.getOrderId());
                }
            }

            @Override
            protected String b() {
                // nullif(?, 0) stores a key of 0 as NULL instead of 0, while a nonzero key that
                // already exists has its row replaced.
                return "INSERT OR REPLACE INTO `purchased_one_time_products` (`primaryKey`,`subscriptionStatusJson`,`product`,`planId`,`purchaseToken`,`purchaseState`,`orderId`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            protected void a(e_2 statement, Object entity) {
                bindValues(statement, (OneTimePurchasedProduct) entity);
            }
        };
        // Positions 1 to 7 match the insert adapter's bindings, and position 8 feeds the WHERE
        // clause.
        this.__updateAdapterOfOneTimePurchasedProduct = new g_2() {
            protected void bindValues(e_2 statement, OneTimePurchasedProduct oneTimePurchasedProduct) {
                statement.a(1, oneTimePurchasedProduct.getPrimaryKey());
                if (oneTimePurchasedProduct.getSubscriptionStatusJson() == null) {
                    statement.c(2);
                } else {
                    statement.y(2, oneTimePurchasedProduct.getSubscriptionStatusJson());
                }
                if (oneTimePurchasedProduct.getProduct() == null) {
                    statement.c(3);
                } else {
                    statement.y(3, oneTimePurchasedProduct.getProduct());
                }
                if (oneTimePurchasedProduct.getPlanId() == null) {
                    statement.c(4);
                } else {
                    statement.y(4, oneTimePurchasedProduct.getPlanId());
                }
                if (oneTimePurchasedProduct.getPurchaseToken() == null) {
                    statement.c(5);
                } else {
                    statement.y(5, oneTimePurchasedProduct.getPurchaseToken());
                }
                statement.a(6, oneTimePurchasedProduct.getPurchaseState());
                if (oneTimePurchasedProduct.getOrderId() == null) {
                    statement.c(7);
                } else {
                    statement.y(7, oneTimePurchasedProduct.getOrderId());
                }
                // The key is bound twice, once as the new value and once to pick the row, so an
                // update never changes a row's key.
                statement.a(8, oneTimePurchasedProduct.getPrimaryKey());
            }

            @Override
            protected String b() {
                // With OR ABORT, a constraint violation fails the statement; an entity whose key
                // matches no row updates nothing.
                return "UPDATE OR ABORT `purchased_one_time_products` SET `primaryKey` = ?,`subscriptionStatusJson` = ?,`product` = ?,`planId` = ?,`purchaseToken` = ?,`purchaseState` = ?,`orderId` = ? WHERE `primaryKey` = ?";
            }

            @Override
            protected void a(e_2 statement, Object entity) {
                bindValues(statement, (OneTimePurchasedProduct) entity);
            }
        };
    }

    @Override
    public Object fetchAll(f_2 continuation) {
        // Delegates to queryAllRows; getAll delegates to queryAllRowsForFlow, whose body is the
        // same.
        return w1.b_2.e(this.__db, true, false, connection -> PurchasedProductDaoImpl.queryAllRows((b_2) connection), continuation);
    }

    @Override
    public void clear() {
        w1.b_2.d(this.__db, false, true, connection -> {
            // Deletes every row, with no condition.
            e_2 statement = ((b_2) connection).f0("DELETE FROM purchased_one_time_products");
            try {
                // The statement is closed on both paths; the catch rethrows after closing.
                statement.d0();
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
        // Like the other reads, this passes true, false; the writes pass false, true.
        return (List) w1.b_2.d(this.__db, true, false, connection -> {
            String subscriptionStatusJson;
            String product;
            String planId;
            String purchaseToken;
            String orderId;
            e_2 statement = ((b_2) connection).f0("SELECT * FROM purchased_one_time_products");
            try {
                int primaryKeyIndex = l_2.d(statement, "primaryKey");
                int subscriptionStatusJsonIndex = l_2.d(statement, "subscriptionStatusJson");
                int productIndex = l_2.d(statement, "product");
                int planIdIndex = l_2.d(statement, "planId");
                int purchaseTokenIndex = l_2.d(statement, "purchaseToken");
                int purchaseStateIndex = l_2.d(statement, "purchaseState");
                int orderIdIndex = l_2.d(statement, "orderId");
                ArrayList arrayList = new ArrayList();
                while (statement.d0()) {
                    // Narrowed to int, so a stored 4294967297 becomes 1; purchaseState is narrowed
                    // the same way.
                    int primaryKey = (int) statement.getLong(primaryKeyIndex);
                    if (statement.isNull(subscriptionStatusJsonIndex)) {
                        subscriptionStatusJson = null;
                    } else {
                        subscriptionStatusJson = statement.P(subscriptionStatusJsonIndex);
                    }
                    if (statement.isNull(productIndex)) {
                        product = null;
                    } else {
                        product = statement.P(productIndex);
                    }
                    if (statement.isNull(planIdIndex)) {
                        planId = null;
                    } else {
                        planId = statement.P(planIdIndex);
                    }
                    if (statement.isNull(purchaseTokenIndex)) {
                        purchaseToken = null;
                    } else {
                        purchaseToken = statement.P(purchaseTokenIndex);
                    }
                    int purchaseState = (int) statement.getLong(purchaseStateIndex);
                    if (statement.isNull(orderIdIndex)) {
                        orderId = null;
                    } else {
                        orderId = statement.P(orderIdIndex);
                    }
                    arrayList.add(new OneTimePurchasedProduct(primaryKey, subscriptionStatusJson, product, planId, purchaseToken, purchaseState, orderId));
                }
                return arrayList;
            } finally {
                statement.close();
            }
        });
    }

    @Override
    public void insertAll(final List<OneTimePurchasedProduct> list) {
        // getClass() throws NullPointerException on a null list before any database call is made.
        list.getClass();
        w1.b_2.d(this.__db, false, true, connection -> PurchasedProductDaoImpl.this.insertAllInTransaction(list, (b_2) connection));
    }

    @Override
    public void insert(final OneTimePurchasedProduct oneTimePurchasedProduct) {
        // The same null check applies to the entity, so a null fails here and not inside the
        // database call.
        oneTimePurchasedProduct.getClass();
        w1.b_2.d(this.__db, false, true, connection -> PurchasedProductDaoImpl.this.insertInTransaction(oneTimePurchasedProduct, (b_2) connection));
    }

    @Override
    public OneTimePurchasedProduct findByTokenAndProduct(final String purchaseToken, final String product) {
        // If either argument reaches the query as NULL, `=` cannot match, and the result is null.
        return (OneTimePurchasedProduct) w1.b_2.d(this.__db, true, false, connection -> {
            String subscriptionStatusJson;
            String productValue;
            String planId;
            String purchaseTokenValue;
            String orderId;
            e_2 statement = ((b_2) connection).f0("SELECT * FROM purchased_one_time_products WHERE purchaseToken = ? AND product = ?");
            try {
                if (purchaseToken == null) {
                    statement.c(1);
                } else {
                    statement.y(1, purchaseToken);
                }
                if (product == null) {
                    statement.c(2);
                } else {
                    statement.y(2, product);
                }
                int primaryKeyIndex = l_2.d(statement, "primaryKey");
                int subscriptionStatusJsonIndex = l_2.d(statement, "subscriptionStatusJson");
                int productIndex = l_2.d(statement, "product");
                int planIdIndex = l_2.d(statement, "planId");
                int purchaseTokenIndex = l_2.d(statement, "purchaseToken");
                int purchaseStateIndex = l_2.d(statement, "purchaseState");
                int orderIdIndex = l_2.d(statement, "orderId");
                OneTimePurchasedProduct oneTimePurchasedProduct = null;
                // At most one row becomes an object; further matches are ignored, and the result
                // stays null if this check fails.
                if (statement.d0()) {
                    int primaryKey = (int) statement.getLong(primaryKeyIndex);
                    if (statement.isNull(subscriptionStatusJsonIndex)) {
                        subscriptionStatusJson = null;
                    } else {
                        subscriptionStatusJson = statement.P(subscriptionStatusJsonIndex);
                    }
                    if (statement.isNull(productIndex)) {
                        productValue = null;
                    } else {
                        productValue = statement.P(productIndex);
                    }
                    if (statement.isNull(planIdIndex)) {
                        planId = null;
                    } else {
                        planId = statement.P(planIdIndex);
                    }
                    if (statement.isNull(purchaseTokenIndex)) {
                        purchaseTokenValue = null;
                    } else {
                        purchaseTokenValue = statement.P(purchaseTokenIndex);
                    }
                    int purchaseState = (int) statement.getLong(purchaseStateIndex);
                    if (statement.isNull(orderIdIndex)) {
                        orderId = null;
                    } else {
                        orderId = statement.P(orderIdIndex);
                    }
                    oneTimePurchasedProduct = new OneTimePurchasedProduct(primaryKey, subscriptionStatusJson, productValue, planId, purchaseTokenValue, purchaseState, orderId);
                }
                return oneTimePurchasedProduct;
            } finally {
                // The statement is closed whether or not mapping throws.
                statement.close();
            }
        });
    }

    @Override
    public void update(final OneTimePurchasedProduct oneTimePurchasedProduct) {
        oneTimePurchasedProduct.getClass();
        // The whole entity is passed, and its primaryKey picks the row to change.
        w1.b_2.d(this.__db, false, true, connection -> PurchasedProductDaoImpl.this.updateInTransaction(oneTimePurchasedProduct, (b_2) connection));
    }

    @Override
    public i9.e_2 getAll() {
        // The listed table must stay the one queryAllRowsForFlow reads.
        return s1.j_2.a(this.__db, false, new String[]{"purchased_one_time_products"}, connection -> PurchasedProductDaoImpl.queryAllRowsForFlow((b_2) connection));
    }

    /**
     * These three helpers return null because the write has no result to hand back.
     */
    private Object insertAllInTransaction(List<OneTimePurchasedProduct> list, b_2 connection) {
        this.__insertAdapterOfOneTimePurchasedProduct.c(connection, list);
        return null;
    }

    private Object insertInTransaction(OneTimePurchasedProduct oneTimePurchasedProduct, b_2 connection) {
        this.__insertAdapterOfOneTimePurchasedProduct.d(connection, oneTimePurchasedProduct);
        return null;
    }

    private Object updateInTransaction(OneTimePurchasedProduct oneTimePurchasedProduct, b_2 connection) {
        this.__updateAdapterOfOneTimePurchasedProduct.c(connection, oneTimePurchasedProduct);
        return null;
    }

    /**
     * No converter classes are listed because every column maps to a string or a number.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }

    /**
     * Static, so the lambda in fetchAll can call it with only a connection.
     */
    public static List queryAllRows(b_2 connection) {
        String subscriptionStatusJson;
        String product;
        String planId;
        String purchaseToken;
        String orderId;
        e_2 statement = connection.f0("SELECT * FROM purchased_one_time_products");
        try {
            int primaryKeyIndex = l_2.d(statement, "primaryKey");
            int subscriptionStatusJsonIndex = l_2.d(statement, "subscriptionStatusJson");
            int productIndex = l_2.d(statement, "product");
            int planIdIndex = l_2.d(statement, "planId");
            int purchaseTokenIndex = l_2.d(statement, "purchaseToken");
            int purchaseStateIndex = l_2.d(statement, "purchaseState");
            int orderIdIndex = l_2.d(statement, "orderId");
            ArrayList arrayList = new ArrayList();
            while (statement.d0()) {
                int primaryKey = (int) statement.getLong(primaryKeyIndex);
                if (statement.isNull(subscriptionStatusJsonIndex)) {
                    subscriptionStatusJson = null;
                } else {
                    subscriptionStatusJson = statement.P(subscriptionStatusJsonIndex);
                }
                if (statement.isNull(productIndex)) {
                    product = null;
                } else {
                    product = statement.P(productIndex);
                }
                if (statement.isNull(planIdIndex)) {
                    planId = null;
                } else {
                    planId = statement.P(planIdIndex);
                }
                if (statement.isNull(purchaseTokenIndex)) {
                    purchaseToken = null;
                } else {
                    purchaseToken = statement.P(purchaseTokenIndex);
                }
                int purchaseState = (int) statement.getLong(purchaseStateIndex);
                if (statement.isNull(orderIdIndex)) {
                    orderId = null;
                } else {
                    orderId = statement.P(orderIdIndex);
                }
                arrayList.add(new OneTimePurchasedProduct(primaryKey, subscriptionStatusJson, product, planId, purchaseToken, purchaseState, orderId));
            }
            return arrayList;
        } finally {
            statement.close();
        }
    }

    /**
     * Same body as queryAllRows; keep the two in step.
     */
    public static List queryAllRowsForFlow(b_2 connection) {
        String subscriptionStatusJson;
        String product;
        String planId;
        String purchaseToken;
        String orderId;
        e_2 statement = connection.f0("SELECT * FROM purchased_one_time_products");
        try {
            int primaryKeyIndex = l_2.d(statement, "primaryKey");
            int subscriptionStatusJsonIndex = l_2.d(statement, "subscriptionStatusJson");
            int productIndex = l_2.d(statement, "product");
            int planIdIndex = l_2.d(statement, "planId");
            int purchaseTokenIndex = l_2.d(statement, "purchaseToken");
            int purchaseStateIndex = l_2.d(statement, "purchaseState");
            int orderIdIndex = l_2.d(statement, "orderId");
            ArrayList arrayList = new ArrayList();
            while (statement.d0()) {
                int primaryKey = (int) statement.getLong(primaryKeyIndex);
                if (statement.isNull(subscriptionStatusJsonIndex)) {
                    subscriptionStatusJson = null;
                } else {
                    subscriptionStatusJson = statement.P(subscriptionStatusJsonIndex);
                }
                if (statement.isNull(productIndex)) {
                    product = null;
                } else {
                    product = statement.P(productIndex);
                }
                if (statement.isNull(planIdIndex)) {
                    planId = null;
                } else {
                    planId = statement.P(planIdIndex);
                }
                if (statement.isNull(purchaseTokenIndex)) {
                    purchaseToken = null;
                } else {
                    purchaseToken = statement.P(purchaseTokenIndex);
                }
                int purchaseState = (int) statement.getLong(purchaseStateIndex);
                if (statement.isNull(orderIdIndex)) {
                    orderId = null;
                } else {
                    orderId = statement.P(orderIdIndex);
                }
                arrayList.add(new OneTimePurchasedProduct(primaryKey, subscriptionStatusJson, product, planId, purchaseToken, purchaseState, orderId));
            }
            return arrayList;
        } finally {
            statement.close();
        }
    }
}
