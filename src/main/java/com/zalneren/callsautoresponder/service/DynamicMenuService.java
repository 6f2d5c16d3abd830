/*
 * Downloads a JSON menu description from a server and stores it as product rows.
 * updateDynamicMenuData enqueues a load_menu job under id 1001 unless one is already pending;
 * onHandleWork builds the URL for the requested type, queues an asynchronous request and returns.
 * On success a new thread turns menu items and in-app items into ProductInfo objects with their
 * image bytes, saves them, refreshes purchases and schedules the next update alarm. On failure,
 * type 1, the language-specific file, falls back to type 2, the default file, and a failed type 2
 * schedules a retry alarm.
 */
package com.zalneren.callsautoresponder.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.zalneren.keywordmarketingautoresponder.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalneren.callsautoresponder.callreceiver.UpdateReceiver;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.db.AppDatabase;

import logging.DebugLog;

import app.ui.Constants;
import model.ProductInfo;

import database.SkuMapper;

import network.InAppItem;
import network.JsonRequest;
import network.MenuItem;
import network.MenuResponse;
import network.RequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**Service used to receive menu items and in-app data from the remote server and save them
 * to the local database. */
public class DynamicMenuService extends JobIntentService {

    private static final String TAG = "DynamicMenuService";

    /**
     * Set by initialize in onCreate and read by getRequestByType and the listeners, so they are in
     * place before any work is handled.
     */
    protected String menuUrl;
    protected String menuFileName;
    protected RequestManager menuRequestQueue;
    protected AppDatabase contactDatabase;
    protected Context context;

    /**Executes menu items downloading */
    public static void updateDynamicMenuData(Context context, int menuRequestType) {
        DebugLog.debug(TAG, "updateDynamicMenuData");

        Intent intent = new Intent();
        intent.putExtra("type", menuRequestType);
        intent.setAction("load_menu");
        enqueueMenuUpdate(context, intent);
    }

    private static void enqueueMenuUpdate(Context context, Intent intent) {
        // A pending job with id 1001 turns any new request into a no-op whatever its type, so a
        // type 2 request is dropped while a 1001 job is still pending.
        if (isJobPending(context, 1001)) {
            DebugLog.info(TAG, "Job for updateDynamicMenuData already running.");
            return;
        }

        enqueueWork(context, DynamicMenuService.class, 1001, intent);
    }

    /**
     * Scans every job this app has pending with JobScheduler and returns true on the first id
     * match; an empty list returns false.
     */
    private static boolean isJobPending(Context context, int jobId) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobInfoList = jobScheduler.getAllPendingJobs();
        for (int i = 0; i < jobInfoList.size(); i++) {
            if (jobInfoList.get(i).getId() == jobId) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null) {
            if (DebugLog.debugEnabled) DebugLog.debug(TAG, "onHandleIntent NULL. return.");
            return;
        }

        final String action = intent.getAction();
        if (DebugLog.debugEnabled) DebugLog.debug(TAG, "onHandleIntent dynamic update action : " + action);

        if ("load_menu".equals(action)) {
            // A missing type extra defaults to 1, the language-specific file.
            int mType = intent.getIntExtra("type", 1);
            String requestString = getRequestByType(mType);

            JsonRequest<MenuResponse> jsObjRequest = new JsonRequest<MenuResponse>(requestString,
                    MenuResponse.class, null, new SuccessResponseListener(mType), new ErrorResponseListener(mType));

            // add only queues the request; onHandleWork returns at once, so the job can end before
            // a response arrives, and the listeners run after it.
            menuRequestQueue.add(jsObjRequest, "loadMenu");
        }
    }

    /**
     * The tag is the prefix plus the given id, so each image fetch gets its own request tag; the
     * bytes come from RequestManager.getBytes.
     */
    private byte[] getBitmapArray(String url, Object id) {
        String tag = "getBitmapArray_" + id;
        return menuRequestQueue.getBytes(url, tag);
    }

    /**
     * Each menu item becomes a disabled type 1 ProductInfo appended to data. A failure on one
     * item, such as an order string that Integer.valueOf cannot parse, is caught and logged and
     * skips only that item; a null list adds nothing.
     */
    private void parseMenuData(ArrayList<ProductInfo> data, List<MenuItem> menuData) {
        if (menuData != null) {
            for (int i = 0; i < menuData.size(); i++) {
                try {
                    MenuItem dataItem = menuData.get(i);
                    ProductInfo mData = new ProductInfo();
                    mData.setType(1);

                    String title = dataItem.title;
                    mData.setTitle(title);

                    if (!TextUtils.isEmpty(dataItem.imageUrl)) {
                        // Image and icon are fetched only when their URL is non-empty, and both
                        // fetches are tagged with the new object's id.
                        byte[] bitmapByte = getBitmapArray(dataItem.imageUrl, mData.getId());
                        mData.setImage(bitmapByte);
                    }

                    if (!TextUtils.isEmpty(dataItem.iconUrl)) {
                        byte[] bitmapByte = getBitmapArray(dataItem.iconUrl, mData.getId());
                        mData.setIcon(bitmapByte);
                    }

                    // A null or empty order becomes "1": "3" gives order 3, and "" gives 1.
                    String orderStr = dataItem.order;
                    if (TextUtils.isEmpty(orderStr)) {
                        orderStr = "1";
                    }
                    mData.setOrder(Integer.valueOf(orderStr));

                    if (!TextUtils.isEmpty(dataItem.subtitle)) {
                        mData.setSubtitle(dataItem.subtitle);
                    }

                    mData.setEnabled(false);
                    data.add(mData);

                } catch (Exception e) {
                    if (DebugLog.debugEnabled) DebugLog.error(TAG, "Parse menu exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Each in-app item becomes a disabled type 2 ProductInfo. An item with a non-empty sku is kept
     * only if skuMapper.findSku finds that sku; an item with an empty sku is kept without one. An
     * exception skips just that item.
     */
    private void parseInAppData(ArrayList<ProductInfo> data, List<InAppItem> inappData) {
        SkuMapper skuMapper = contactDatabase.getSkuMapper();
        if(inappData != null) {
            DebugLog.debug(TAG, "inappData.size=" + inappData.size());
            for (int i = 0; i < inappData.size(); i++) {
                try {
                    InAppItem dataItem = inappData.get(i);
                    ProductInfo mData = new ProductInfo();
                    mData.setType(2);
                    mData.setEnabled(false);

                    if (!TextUtils.isEmpty(dataItem.sku)) {
                        final String sku = dataItem.sku;
                        if (skuMapper.findSku(sku) == null) {
                            DebugLog.debug(TAG, "Next billing feature=" + sku + " NOT implemented in current version. Continue...");
                            // continue inside the try skips adding the item, without logging an
                            // error.
                            continue;
                        }
                        DebugLog.debug(TAG, "Next billing feature=" + sku + " implemented in current version.");
                        mData.setSku(sku);
                    }
                    mData.setTitle(dataItem.title);
                    mData.setDescription(dataItem.description);

                    // Order is set only when the server sends one; otherwise ProductInfo keeps its
                    // own default.
                    if (!TextUtils.isEmpty(dataItem.order)) {
                        String orderStr = dataItem.order;
                        if (TextUtils.isEmpty(orderStr)) {
                            orderStr = "1";
                        }
                        mData.setOrder(Integer.valueOf(orderStr));
                    }

                    if (!TextUtils.isEmpty(dataItem.imageUrl)) {
                        // Here the request tag is built from the item's title instead of an id.
                        byte[] bitmapByte = getBitmapArray(dataItem.imageUrl, dataItem.title);
                        mData.setImage(bitmapByte);
                    }

                    mData.setPrice(dataItem.price);

                    DebugLog.debug(TAG, "Add billing data: " + mData.toString());

                    data.add(mData);
                } catch (Exception e) {
                    DebugLog.error(TAG, "Parse exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Type 1 yields menuUrl + menuFileName + "_" + language + ".json", so language "fr" gives a
     * name ending "_fr.json", and an empty language leaves the result empty. Type 2 yields menuUrl
     * + menuFileName + ".json". Any other type returns an empty string.
     */
    private String getRequestByType(int menuRequestType) {
        String requestStr = "";
        if (menuRequestType == 1) {
            String countryCode = Locale.getDefault().getLanguage();
            if (!TextUtils.isEmpty(countryCode)) {
                requestStr = menuUrl + menuFileName + "_"
                        + countryCode + ".json";
            }
        } else if (menuRequestType == 2) {
            requestStr = menuUrl + menuFileName + ".json";
        }

        DebugLog.debug(TAG, "getRequestByType requestStr=" + requestStr);
        return requestStr;
    }

    // A failed localized request is retried with the default file; otherwise a retry is scheduled.
    private void handleError(int requestType) {
        DebugLog.info(TAG, "handleError mType=" + requestType);
        if (requestType == 1) {
            // The fallback goes back through updateDynamicMenuData, so it is also dropped while a
            // 1001 job is still pending.
            updateDynamicMenuData(context, 2);
        } else {
            DebugLog.info(TAG, "set update menu on error alarm");
            UpdateReceiver.scheduleUpdateAlarm(context, 86400000L, 1);
        }
    }

    /**
     * Runs from onCreate so the fields exist before work is handled; the menu file name comes from
     * one of two string resources, chosen by Constants.isGooglePlayAvailable.
     */
    private void initialize() {
        context = getApplicationContext();
        menuRequestQueue = RequestManager.getInstance(context);
        SettingsHandler.getInstance(context);
        contactDatabase = AppDatabase.getInstance(context);

        DebugLog.debug(TAG, "_context=" + context);

        menuUrl = context.getResources().getString(R.string.menu_url);

        int menuFileNameId = Constants.isGooglePlayAvailable(context) ? R.string.menu_file_name : R.string.menu_alt_file_name;
        menuFileName = context.getResources().getString(menuFileNameId);
    }

    private class SuccessResponseListener implements Response.Listener<MenuResponse> {

        private int requestType = 0;

        SuccessResponseListener(int requestType) {
            this.requestType = requestType;
        }

        @Override
        public void onResponse(final MenuResponse response) {
            DebugLog.debug(TAG, "SucessfullyResponseListener onResponse response=" + response);
            if (response != null) {
                // A new thread does the parsing, image fetches and database writes away from the
                // thread that delivered the response; a null response does nothing, neither saving
                // nor falling back.
                new Thread() {
                    @Override
                    public void run() {
                        ArrayList<ProductInfo> data = new ArrayList<ProductInfo>();
                        try {
                            parseMenuData(data, response.menuItems);
                            parseInAppData(data, response.inAppItems);

                            AppDatabase pd = AppDatabase.getInstance(context);
                            // Saves the combined list, menu items first and then in-app items, in
                            // one call.
                            pd.getProductDao().save(data, true);
                            PurchaseHandlerIntentService.handlePurchases(context, pd.getPurchasedSkus(), null);
                            // Reached only when parsing, saving and purchase handling all
                            // succeeded; any exception before this goes to handleError, so no
                            // success alarm is set on that path.
                            UpdateReceiver.scheduleUpdateAlarm(context, 2419200000L, 1);
                        } catch (Exception e) {
                            DebugLog.error(TAG, "SucessfullyResponseListener onResponse exception="
                                    + e.getMessage());
                            handleError(requestType);
                        }
                    }
                }.start();
            }
        }
    }

    private class ErrorResponseListener implements Response.ErrorListener {

        private int requestType = 0;

        ErrorResponseListener(int requestType) {
            this.requestType = requestType;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            DebugLog.debug(TAG, "ErrorResponseListener onErrorResponse error=" + error.getMessage());

            // Network errors take the same path as parse or save failures in the success listener,
            // keyed by the request type.
            handleError(requestType);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }
}
