package app.billing2;

import entity.OneTimePurchasedProduct;

import i9.e_2;

import java.util.List;

import n8.f_2;

public interface PurchasedProductDao {
    List<OneTimePurchasedProduct> queryAll();

    void insertAll(List<OneTimePurchasedProduct> list);

    void insert(OneTimePurchasedProduct oneTimePurchasedProduct);

    void update(OneTimePurchasedProduct oneTimePurchasedProduct);

    void clear();

    Object fetchAll(f_2 continuation);

    /**
     * In the shown implementation this returns null when no row matches, and only the first match
     * otherwise.
     */
    OneTimePurchasedProduct findByTokenAndProduct(String purchaseToken, String product);

    e_2 getAll();
}
