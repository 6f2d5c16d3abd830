package app.billing2;

import entity.TrialProduct;

import j8.u_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import n8.f_2;

import q1.i_2;
import q1.x_2;

import database2.l_2;

import z1.b_2;
import z1.e_2;

/**
 * Reads and writes rows of trial_buildin_products; every method here works on that one table.
 */
public final class TrialProductDaoImpl implements TrialProductDao {
    private final x_2 __db;
    private final i_2 __insertAdapterOfTrialProduct;

    public TrialProductDaoImpl(x_2 db) {
        this.__db = db;
        // Positions 1 to 7 below follow the column list in the INSERT text; reordering one side
        // without the other stores values in the wrong columns.
        this.__insertAdapterOfTrialProduct = new i_2() {
            protected void bindValues(e_2 statement, TrialProduct trialProduct) {
                // primaryKey is nullable here, unlike in purchased_one_time_products, so it needs
                // both branches.
                if (trialProduct.getPrimaryKey() == null) {
                    statement.c(1);
                } else {
                    statement.a(1, trialProduct.getPrimaryKey().intValue());
                }
                if (trialProduct.getProduct() == null) {
                    statement.c(2);
                } else {
                    statement.y(2, trialProduct.getProduct());
                }
                statement.a(3, trialProduct.getKeywordCount());
                statement.a(4, trialProduct.getWeekCount());
                statement.a(5, trialProduct.getMonthCount());
                if (trialProduct.getPromoCode() == null) {
                    statement.c(6);
                } else {
                    statement.y(6, trialProduct.getPromoCode());
                }
                statement.a(7, trialProduct.getPurchaseTime());
            }

            @Override
            protected String b() {
                // With OR REPLACE, an insert whose primaryKey already exists replaces that row
                // instead of failing.
                return "INSERT OR REPLACE INTO `trial_buildin_products` (`primaryKey`,`product`,`keywordCount`,`weekCount`,`monthCount`,`promoCode`,`purchaseTime`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            protected void a(e_2 statement, Object entity) {
                bindValues(statement, (TrialProduct) entity);
            }
        };
    }

    @Override
    public Object fetchAll(f_2 continuation) {
        // Reads pass true, false as the two flags and writes pass false, true; keep that pairing
        // in new methods.
        return w1.b_2.e(this.__db, true, false, connection -> {
            String product;
            String promoCode;
            e_2 statement = ((b_2) connection).f0("SELECT * FROM trial_buildin_products");
            try {
                int primaryKeyIndex = l_2.d(statement, "primaryKey");
                int productIndex = l_2.d(statement, "product");
                int keywordCountIndex = l_2.d(statement, "keywordCount");
                int weekCountIndex = l_2.d(statement, "weekCount");
                int monthCountIndex = l_2.d(statement, "monthCount");
                int promoCodeIndex = l_2.d(statement, "promoCode");
                int purchaseTimeIndex = l_2.d(statement, "purchaseTime");
                ArrayList arrayList = new ArrayList();
                while (statement.d0()) {
                    // The narrowing cast keeps the low 32 bits, so a stored 4294967297 comes back
                    // as 1; the three counts are narrowed the same way.
                    Integer primaryKey = statement.isNull(primaryKeyIndex) ? null : Integer.valueOf((int) statement.getLong(primaryKeyIndex));
                    if (statement.isNull(productIndex)) {
                        product = null;
                    } else {
                        product = statement.P(productIndex);
                    }
                    int keywordCount = (int) statement.getLong(keywordCountIndex);
                    int weekCount = (int) statement.getLong(weekCountIndex);
                    int monthCount = (int) statement.getLong(monthCountIndex);
                    if (statement.isNull(promoCodeIndex)) {
                        promoCode = null;
                    } else {
                        promoCode = statement.P(promoCodeIndex);
                    }
                    // purchaseTime stays a long; only the key and the counts are narrowed to int.
                    arrayList.add(new TrialProduct(primaryKey, product, keywordCount, weekCount, monthCount, promoCode, statement.getLong(purchaseTimeIndex)));
                }
                return arrayList;
            } finally {
                // The statement is closed even if mapping a row throws.
                statement.close();
            }
        }, continuation);
    }

    @Override
    public Object saveAll(final TrialProduct trialProduct, f_2 continuation) {
        // Stores a single entity despite the plural name.
        return w1.b_2.e(this.__db, false, true, connection -> {
            TrialProductDaoImpl.this.__insertAdapterOfTrialProduct.d((b_2) connection, trialProduct);
            return u_2.a;
        }, continuation);
    }

    @Override
    public void deleteByProduct(final String product) {
        w1.b_2.d(this.__db, false, true, connection -> {
            // If the bound value is NULL, `product = ?` matches no row under SQL comparison rules,
            // so nothing is deleted.
            e_2 statement = ((b_2) connection).f0("DELETE FROM trial_buildin_products WHERE product = ?");
            try {
                if (product == null) {
                    statement.c(1);
                } else {
                    statement.y(1, product);
                }
                // The statement is closed on success here and on failure in the catch, which
                // rethrows the original error.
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
    public i9.e_2 getAll() {
        // The listed table must stay the one the SELECT below reads.
        return s1.j_2.a(this.__db, false, new String[]{"trial_buildin_products"}, connection -> {
            String product;
            String promoCode;
            // Same row mapping as fetchAll; a column change must be made in both.
            e_2 statement = ((b_2) connection).f0("SELECT * FROM trial_buildin_products");
            try {
                int primaryKeyIndex = l_2.d(statement, "primaryKey");
                int productIndex = l_2.d(statement, "product");
                int keywordCountIndex = l_2.d(statement, "keywordCount");
                int weekCountIndex = l_2.d(statement, "weekCount");
                int monthCountIndex = l_2.d(statement, "monthCount");
                int promoCodeIndex = l_2.d(statement, "promoCode");
                int purchaseTimeIndex = l_2.d(statement, "purchaseTime");
                ArrayList arrayList = new ArrayList();
                while (statement.d0()) {
                    Integer primaryKey = statement.isNull(primaryKeyIndex) ? null : Integer.valueOf((int) statement.getLong(primaryKeyIndex));
                    if (statement.isNull(productIndex)) {
                        product = null;
                    } else {
                        product = statement.P(productIndex);
                    }
                    int keywordCount = (int) statement.getLong(keywordCountIndex);
                    int weekCount = (int) statement.getLong(weekCountIndex);
                    int monthCount = (int) statement.getLong(monthCountIndex);
                    if (statement.isNull(promoCodeIndex)) {
                        promoCode = null;
                    } else {
                        promoCode = statement.P(promoCodeIndex);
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
     * No converter classes are listed because every column maps to a string or a number.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }
}
