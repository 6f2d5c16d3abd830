/*
 * Schedules and shows a fixed series of promo notifications through WorkManager.
 * schedulePromoWorks first creates the notification channel. It then enqueues one one-time request
 * per entry of the promo_time resource array, delaying each by that entry in days and tagging it
 * with its array position. When a request runs, doWork reads that position back and asks
 * PromoNotificationHandler to show the matching notification.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalneren.keywordmarketingautoresponder.R;

import java.util.concurrent.TimeUnit;

import app.promo.PromoNotificationHandler;

import logging.Logger;

public final class PromoNotificationWorker extends Worker {

    public static final Companion companion = new Companion();
    private final Context appContext;

    public PromoNotificationWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        this.appContext = appContext;
    }

    @Override
    public ListenableWorker.Result doWork() {
        Data inputDara = getInputData();
        // A request without promo_index falls back to index 0. Success is returned once the
        // handler returns, so WorkManager does not retry the notification.
        final int index = inputDara.getInt("promo_index", 0);
        Logger.info("PromoNotificationWorker", "doWork " + index);
        PromoNotificationHandler promoNotifier = new PromoNotificationHandler(appContext);
        promoNotifier.showPromoNotification(index);
        return ListenableWorker.Result.success();
    }

    public static final class Companion {

        private Companion() {
        }

        public final void schedulePromoWorks(Context context) {
            Logger.info("PromoNotificationWorker", "setupPromoWorks");

            if(context != null) {
                PromoNotificationHandler.Companion.createChannel(context);

                WorkManager workManager = WorkManager.getInstance(context);
                int[] timeIntervals = context.getResources().getIntArray(R.array.promo_time);
                int length = timeIntervals.length;

                // Example: promo_time {1, 3} enqueues index 0 after one day and index 1 after
                // three days. Each call enqueues new, non-unique requests, so calling it again
                // adds another full series.
                for (int index = 0; index < length; index++) {
                    int value = timeIntervals[index];

                    Data inputData = new Data.Builder().putInt("promo_index", index).build();

                    OneTimeWorkRequest promoWork = new OneTimeWorkRequest.Builder(PromoNotificationWorker.class).setInputData(inputData).setInitialDelay(value, TimeUnit.DAYS).build();
                    workManager.enqueue(promoWork);
                    Logger.info("PromoNotificationWorker", "enqueue promoWork " + index + " in " + value + " days");
                }
            }
        }
    }
}
