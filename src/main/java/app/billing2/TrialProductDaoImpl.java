/*
 * Stores TrialProduct rows in the trial_buildin_products table through Room for the
 * PurchasedSubscriptionStore interface. One insert-or-replace adapter, built in the constructor,
 * writes a single entity per saveAll call. fetchAll reads every row as a suspending call, and
 * getAll returns a Flow that rereads the table after each change; both use the same row mapping.
 * deleteByProduct removes rows by product name in a blocking, transactional call.
 */
package app.billing2;

import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.coroutines.FlowUtil;
import kotlinx.coroutines.flow.Flow;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.coroutines.Continuation;
import kotlin.Unit;

import entity.TrialProduct;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;





public final class TrialProductDaoImpl implements PurchasedSubscriptionStore {
    private final RoomDatabase __db;
    /**
     * The only write path for TrialProduct rows. saveAll uses it, and its query comes from
     * createQuery.
     */
    private final EntityInsertAdapter __insertAdapterOfTrialProduct;

    public TrialProductDaoImpl(RoomDatabase db) {
        this.__db = db;
        this.__insertAdapterOfTrialProduct = new EntityInsertAdapter() {
            // The key is a nullable Integer, and null is bound as NULL so SQLite can fill it in
            // when the column is an integer primary key. Unlike the purchased-product adapter, a
            // key of 0 is stored as 0 and not turned into NULL. The three counts and purchaseTime
            // are bound as longs every time.
            protected void bindValues(SQLiteStatement statement, TrialProduct trialProduct) {
                if (trialProduct.getPrimaryKey() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, trialProduct.getPrimaryKey().intValue());
                }
                if (trialProduct.getProduct() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, trialProduct.getProduct());
                }
                statement.bindLong(3, trialProduct.getKeywordCount());
                statement.bindLong(4, trialProduct.getWeekCount());
                statement.bindLong(5, trialProduct.getMonthCount());
                if (trialProduct.getPromoCode() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, trialProduct.getPromoCode());
                }
                statement.bindLong(7, trialProduct.getPurchaseTime());
            }

            @Override
            protected String createQuery() {
                // OR REPLACE overwrites a row whose primaryKey, or any unique value, clashes. A
                // NULL key adds a new row instead.
                return "INSERT OR REPLACE INTO `trial_buildin_products` (`primaryKey`,`product`,`keywordCount`,`weekCount`,`monthCount`,`promoCode`,`purchaseTime`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, Object entity) {
                bindValues(statement, (TrialProduct) entity);
            }
        };
    }

    @Override
    public Object fetchAll(Continuation continuation) {
        // Suspending read of the whole table on a read-only connection with no transaction. An
        // empty table gives an empty list.
        return DBUtil.performSuspending(this.__db, true, false, connection -> {
            String product;
            String promoCode;
            SQLiteStatement statement = ((SQLiteConnection) connection).prepare("SELECT * FROM trial_buildin_products");
            try {
                // Indexes are looked up by name before the loop, and a missing column throws
                // before any row is read.
                int primaryKeyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "primaryKey");
                int productIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "product");
                int keywordCountIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "keywordCount");
                int weekCountIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "weekCount");
                int monthCountIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "monthCount");
                int promoCodeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "promoCode");
                int purchaseTimeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "purchaseTime");
                ArrayList arrayList = new ArrayList();
                while (statement.step()) {
                    // A NULL key comes back as a null Integer and not as 0, matching the nullable
                    // key that bindValues writes.
                    Integer primaryKey = statement.isNull(primaryKeyIndex) ? null : Integer.valueOf((int) statement.getLong(primaryKeyIndex));
                    if (statement.isNull(productIndex)) {
                        product = null;
                    } else {
                        product = statement.getText(productIndex);
                    }
                    // The counts are narrowed from long to int, keeping the low 32 bits.
                    // purchaseTime is passed on as a full long.
                    int keywordCount = (int) statement.getLong(keywordCountIndex);
                    int weekCount = (int) statement.getLong(weekCountIndex);
                    int monthCount = (int) statement.getLong(monthCountIndex);
                    if (statement.isNull(promoCodeIndex)) {
                        promoCode = null;
                    } else {
                        promoCode = statement.getText(promoCodeIndex);
                    }
                    arrayList.add(new TrialProduct(primaryKey, product, keywordCount, weekCount, monthCount, promoCode, statement.getLong(purchaseTimeIndex)));
                }
                return arrayList;
            } finally {
                statement.close();
            }
        }, continuation);
    }

    @Override
    public Object saveAll(final TrialProduct trialProduct, Continuation continuation) {
        // Inserts the one given TrialProduct on a writable connection inside a transaction, as a
        // suspending call. It returns Unit.INSTANCE so that Kotlin callers receive a Unit result.
        return DBUtil.performSuspending(this.__db, false, true, connection -> {
            TrialProductDaoImpl.this.__insertAdapterOfTrialProduct.insert((SQLiteConnection) connection, trialProduct);
            return Unit.INSTANCE;
        }, continuation);
    }

    @Override
    public void deleteByProduct(final String product) {
        DBUtil.performBlocking(this.__db, false, true, connection -> {
            SQLiteStatement statement = ((SQLiteConnection) connection).prepare("DELETE FROM trial_buildin_products WHERE product = ?");
            try {
                if (product == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, product);
                }
                // step executes the delete, and the statement is closed on both the normal and the
                // failing path before any error is rethrown.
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
    public Flow getAll() {
        // Emits the full table when collected and again after each write to
        // trial_buildin_products. The row mapping is the same as in fetchAll.
        return FlowUtil.createFlow(this.__db, false, new String[]{"trial_buildin_products"}, connection -> {
            String product;
            String promoCode;
            SQLiteStatement statement = ((SQLiteConnection) connection).prepare("SELECT * FROM trial_buildin_products");
            try {
                int primaryKeyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "primaryKey");
                int productIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "product");
                int keywordCountIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "keywordCount");
                int weekCountIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "weekCount");
                int monthCountIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "monthCount");
                int promoCodeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "promoCode");
                int purchaseTimeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "purchaseTime");
                ArrayList arrayList = new ArrayList();
                while (statement.step()) {
                    Integer primaryKey = statement.isNull(primaryKeyIndex) ? null : Integer.valueOf((int) statement.getLong(primaryKeyIndex));
                    if (statement.isNull(productIndex)) {
                        product = null;
                    } else {
                        product = statement.getText(productIndex);
                    }
                    int keywordCount = (int) statement.getLong(keywordCountIndex);
                    int weekCount = (int) statement.getLong(weekCountIndex);
                    int monthCount = (int) statement.getLong(monthCountIndex);
                    if (statement.isNull(promoCodeIndex)) {
                        promoCode = null;
                    } else {
                        promoCode = statement.getText(promoCodeIndex);
                    }
                    arrayList.add(new TrialProduct(primaryKey, product, keywordCount, weekCount, monthCount, promoCode, statement.getLong(purchaseTimeIndex)));
                }
                return arrayList;
            } finally {
                statement.close();
            }
        });
    }

    /**
     * No type converters are needed, because every column maps directly to an Integer, int, long
     * or String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }
}
