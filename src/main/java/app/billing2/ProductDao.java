package app.billing2;

import entity.ProductRecord;

import i9.e_2;

import java.util.List;

import n8.f_2;

/**
 * Same read and write set as PurchasedProductDao, plus findByProduct for a lookup by product
 * alone.
 */
public interface ProductDao {
    void clear();

    Object fetchAll(f_2 continuation);

    ProductRecord findByProduct(String product);

    ProductRecord findByTokenAndProduct(String purchaseToken, String product);

    e_2 getAll();

    void insert(ProductRecord productRecord);

    void insertAll(List<ProductRecord> list);

    List<ProductRecord> queryAll();

    void update(ProductRecord productRecord);
}
