/*
 * Reconciles purchases, reported as SKU strings, with the stored products and per-feature purchase
 * flags on a JobIntentService background thread. handlePurchases keeps the caller's callback in a
 * static field and enqueues the SKU array. onHandleWork passes the array to processPurchasedSkus,
 * which first marks every product unpurchased, then marks each listed SKU purchased (all members
 * of its group when the group holds several SKUs), and finally, in paid builds, syncs the product
 * store's flags. Each flag change is written to both Constants and ProductDao, and the callback
 * runs after processing on the worker thread.
 */
package com.zalneren.callsautoresponder.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.zalneren.callsautoresponder.db.AppDatabase;

import logging.DebugLog;

import java.util.ArrayList;
import java.util.List;

import app.ui.Constants;
import model.Product;
import model.ProductInfo;
import model.SkuGroup;

import database.ProductDao;
import database.SkuMapper;

/**
 * Background job that applies the purchased SKUs to the stored products and app features.
 */
public class PurchaseHandlerIntentService extends JobIntentService {

    private static final String TAG = "PurchaseHandlerIntentService";

    private Context appContext;

    public interface PurchaseCallback {
        void onPurchasesHandled();
    }

    /**
     * Only the latest caller's callback is kept. A second handlePurchases before the job runs
     * replaces it, and onDestroy clears it.
     */
    private static PurchaseCallback pendingCallback;

    private void updatePurchasedFlags(AppDatabase db, String[] skuList) {
        // Only paid builds keep the product store in sync.
        if (!Constants.isPaid(appContext))
            return;

        if (DebugLog.DEBUG)
            DebugLog.d(TAG, "--##-- check keywords billing data");
        ArrayList<Product> products = db.getProductStore().getAll();
        if (products != null && !products.isEmpty()) {
            ArrayList<Product> productsToUpdate = new ArrayList<>();
            // Every stored product is rewritten, not only the matches, so a SKU missing from the
            // list turns its product's flag off. The changes go to the DAO in one batch.
            for (Product product : products) {
                boolean isPurchased = isSkuInList(skuList, product.getSku());
                DebugLog.d(TAG, product.getSku() + " purchased " + isPurchased);
                product.setPurchased(isPurchased);
                productsToUpdate.add(product);
            }
            db.getPurchaseDao().updateProducts(productsToUpdate);
        }
    }

    public static void handlePurchases(Context context, String[] skuList, PurchaseCallback callback) {
        if (DebugLog.DEBUG)
            DebugLog.d(TAG, "handlePurchases skuList");

        pendingCallback = callback;

        // Schedule job to handle purchases
        Intent intent = new Intent();
        intent.putExtra("purchaseSkuList", skuList);
        intent.setAction("handlePurchases");
        // JobIntentService needs the same job id for every enqueue of this class.
        JobIntentService.enqueueWork(context, PurchaseHandlerIntentService.class, 10099, intent);
    }

    private void processPurchasedSkus(String[] skuList) {
        DebugLog.d(TAG, "handlePurchases " + skuList.length);

        final AppDatabase db = AppDatabase.getInstance(appContext);
        final ProductDao productDao = db.getProductDao();
        final SkuMapper skuMapper = db.getSkuMapper();

        // Reset application features
        for (ProductInfo product : productDao.getAll()) {
            applyPurchaseToProduct(productDao, product, false);
        }

        // Because of the reset above, anything not in skuList ends up unpurchased. An unknown SKU
        // gives a null product, which applyPurchaseToProduct ignores.
        for (String nextSku : skuList) {
            DebugLog.d(TAG, "nextSku " + nextSku);

            ProductInfo product = productDao.findBySku(nextSku);

            // If the product's group holds several SKUs, activate each of them
            if (product != null) {
                SkuGroup skuGroup = skuMapper.getGroup(product.getAppFeature());
                // For a single-SKU group, only the product itself is marked below. Group SKUs are
                // mapped to ids and then looked up, and unknown ones are skipped.
                if (skuGroup.getSkus().length > 1) {
                    String[] subSkus = skuGroup.getSkus();
                    for (String subSku : subSkus) {
                        ProductInfo subProduct = productDao.findById(skuMapper.getIdForSku(subSku));
                        if (subProduct != null)
                            applyPurchaseToProduct(productDao, subProduct, true);
                    }
                }
            }

            applyPurchaseToProduct(productDao, product, true);
        }

        updatePurchasedFlags(db, skuList);

        DebugLog.i(TAG, "handlePurchases finished.");
    }

    private void applyPurchaseToProduct(ProductDao productDao, ProductInfo product, boolean purchased) {
        // A product with children has only its children updated, not its own row or feature flag.
        if (product != null) {
            List<ProductInfo> children = product.getChildren();
            boolean hasSubProducts = children != null && children.size() > 0;
            if (hasSubProducts) {
                for (ProductInfo subProduct : children) {
                    updatePurchaseInDb(productDao, subProduct.getId(), subProduct.getAppFeature(), purchased);
                }
            } else
                updatePurchaseInDb(productDao, product.getId(), product.getAppFeature(), purchased);
        }
    }

    private void updatePurchaseInDb(ProductDao productDao, int productId, String appFeature, boolean purchased) {
        DebugLog.d(TAG, "updateSinglePurshaseInDbAndConstants id=" + productId + " appFeature=" + appFeature + " purshased=" + purchased);

        // The feature flag and the database row are written together so the two agree.
        Constants.setPurchased(appContext, appFeature, purchased);
        productDao.setPurchased(productId, purchased);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final String action = intent.getAction();
        if (DebugLog.DEBUG)
            DebugLog.d(TAG, "onHandleIntent action=" + action);

        if ("handlePurchases".equals(action)) {
            final String[] skuList = intent.getStringArrayExtra("purchaseSkuList");
            processPurchasedSkus(skuList);

            // The callback runs on the job's background thread, so a UI caller must switch threads
            // itself.
            if (pendingCallback != null) {
                pendingCallback.onPurchasesHandled();
            }
        }
    }

    /**
     * Uses an exact, case-sensitive match; a null list means nothing is purchased.
     */
    protected boolean isSkuInList(String[] skuList, String skuRequested) {
        if (skuList == null)
            return false;
        boolean purshased = false;
        for (String sku : skuList) {
            if (sku.equals(skuRequested)) {
                purshased = true;
                break;
            }
        }
        return purshased;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        appContext = null;
        pendingCallback = null;
        super.onDestroy();
    }

}
