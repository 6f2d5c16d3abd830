package app.billing2;

import d7.TrialProduct;

import i9.e_2;

import n8.f_2;

/**
 * saveAll and fetchAll take an extra f_2 argument and return Object.
 */
public interface PurchasedSubscriptionStore {
    e_2 getAll();

    Object saveAll(TrialProduct appSettings, f_2 p0);

    Object fetchAll(f_2 p0);

    void deleteByProduct(String productId);

}
