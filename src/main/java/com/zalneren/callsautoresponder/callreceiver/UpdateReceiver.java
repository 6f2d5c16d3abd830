/*
 * Schedules one-shot alarms by update type and handles them when they fire. Both schedule methods
 * wrap an intent addressed back to this receiver, with an "update_type" extra, and hand it to the
 * alarm scheduler; onReceive then branches on that type. Type 1 refreshes dynamic menu data, type
 * 2 checks for updates and reschedules itself, type 3 may show a keyword sale offer, and types 4
 * and 5 switch the sale state off or on. getRequestCode gives types 1 to 5 their own request codes
 * so their pending intents stay separate.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalneren.callsautoresponder.db.AppDatabase;
import com.zalneren.callsautoresponder.service.DynamicMenuService;
import com.zalneren.callsautoresponder.service.UpdateService;

import java.util.Date;

import logging.DebugLog;
import settings.SettingsManager;
import app.ui.Constants;
import model.Product;

public class UpdateReceiver extends BroadcastReceiver {

    /**
     * Works like scheduleUpdateAlarm but does nothing unless premium is enabled. timeDelta is in
     * milliseconds from now.
     */
    public static void scheduleSaleExpirationAlarm(Context context, long timeDelta, int saleType) {
        if (Constants.isPremiumEnabled(context)) {
            final Intent intent = new Intent(context, UpdateReceiver.class);
            intent.putExtra("update_type", saleType);
            int requestCode = getRequestCode(saleType);
            // FLAG_ONE_SHOT lets the pending intent fire only once, and FLAG_IMMUTABLE stops its
            // intent from being changed after creation.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            // An absolute wall-clock trigger time: a delta of 60000, for example, fires one minute
            // after this call.
            long timeToTrigger = System.currentTimeMillis() + timeDelta;

            AlarmReceiver.AlarmScheduler.scheduleAlarm(context, alarmIntent, timeToTrigger);

            DebugLog.debug("UpdateReceiver", "setShowSaleExpirationAlarm for update type " + saleType + " date=" + new Date(timeToTrigger).toString() + " in " + timeDelta + " millisec");
        }
    }

    public static void scheduleUpdateAlarm(Context context, long timeDelta, int updateType) {
        final Intent intent = new Intent(context, UpdateReceiver.class);
        intent.putExtra("update_type", updateType);
        // Intent matching ignores extras, so the per-type request code is what keeps pending
        // intents for different types from matching each other.
        int requestCode = getRequestCode(updateType);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        long timeToTrigger = System.currentTimeMillis() + timeDelta;

        AlarmReceiver.AlarmScheduler.scheduleAlarm(context, alarmIntent, timeToTrigger);

        DebugLog.debug("UpdateReceiver", "setUpdateAlarm for update type " + updateType + " in " + timeDelta + " millisec");
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        // getInt returns 0 when the extra is missing, and 0 matches no branch, so such a broadcast
        // is ignored.
        final int updateType = extras.getInt("update_type");
        DebugLog.debug("UpdateReceiver", " Receive Update broadcast type " + updateType);
        if (updateType == 1) {
            DynamicMenuService.updateDynamicMenuData(context, 1);

        } else if (updateType == 2) {
            UpdateService.checkUpdate(context);
            // Re-arms the alarm so the check repeats. 28 × INTERVAL_DAY is 2,419,200,000 ms, about
            // four weeks.
            scheduleUpdateAlarm(context, AlarmManager.INTERVAL_DAY * 28, 2);

        } else if (updateType == 3) {
            if (Constants.isPremiumEnabled(context)) {
                final Product saleProduct = AppDatabase.getInstance(context).getProductDao().findProduct("keywordmarketingautoresponder.12month.unlimited.intro.v2");
                // The offer is shown only when no subscription is stored for that product.
                final boolean hasKeywordSaleSabscription = AppDatabase.getInstance(context).getSubscriptionDao().find(saleProduct.getId());
                DebugLog.debug("UpdateReceiver", "hasKeywordSaleSabscription=" + hasKeywordSaleSabscription);
                if (!hasKeywordSaleSabscription) {
                    SettingsManager.getInstance(context).showKeywordSaleOffer();
                }
            }

        } else if (updateType == 4 || updateType == 5) {
            if (Constants.isSaleTimeFrame(context)) {
                DebugLog.debug("UpdateReceiver", "updateType=" + updateType);

                // Type 5 enables the sale and type 4 disables it. Both act only inside the sale
                // time frame.
                final boolean enableSale = (updateType == 5);

                if (enableSale) {
                    // Before the sale is enabled, the current profile is activated again if its id
                    // is above -1, and stored profile alarms are cleared.
                    final int activeProfileId = StatusHandlerUtils.getCurrentProfileId();
                    if (activeProfileId > -1) {
                        StatusHandlerUtils.activateProfile(true, context, activeProfileId);
                    }
                    AppDatabase.getInstance(context).getProfileDao().clearAlarms();
                }

                SettingsManager.getInstance(context).updateSaleState(enableSale);
            }
        }
    }

    private static int getRequestCode(int updateType) {
        if (updateType == 1) {
            return 3000;
        } else if (updateType == 2) {
            return 4000;
        } else if (updateType == 3) {
            return 6000;
        } else if (updateType == 4) {
            return 7000;
        } else if (updateType == 5) {
            return 8000;
        }

        // Any type outside 1 to 5 gets -1.
        return -1;
    }
}
