/*
 * Drives a home-screen widget that shows whether any profile is active. onUpdate asks
 * StatusHandlerUtils for the active profile id. An id of -1 gives a red bullet with "x" whose
 * click opens the home activity. Any other id gives a green bullet showing the stored respond
 * counter, and its click opens ShortStatus. sendUpdateBroadcast lets other code request a refresh
 * by sending the framework update action to this provider, which leads to onUpdate.
 */
package com.zalneren.callsautoresponder.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zalneren.keywordmarketingautoresponder.R;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.screen.ShortStatus;

import logging.DebugLog;

public class CallsAutoresponderWidget extends AppWidgetProvider {

	// The tag name of the class
	private static final String TAG = "CallsAutoresponderWidget";
	
	
	/**
	 * Collects the ids of every placed instance of this widget and sends them with
	 * ACTION_APPWIDGET_UPDATE, addressed explicitly to this class so only this provider receives
	 * it. Any exception is logged and swallowed, so callers never see a failure.
	 */
	public static void sendUpdateBroadcast(Context context) {
		if (DebugLog.debugEnabled) {
			DebugLog.debug(TAG, "sent APPWIDGET_UPDATE Broadcast");
		}

		try {
            Intent i = new Intent(context, CallsAutoresponderWidget.class);
            i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, CallsAutoresponderWidget.class));
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(i);
        } catch (Exception e) {
        	DebugLog.error(TAG, "sent  APPWIDGET_UPDATE Broadcast exception: " + e.getMessage(), e);
        }

	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		
    	if (DebugLog.debugEnabled) {
    		DebugLog.debug(TAG, "onDisabled");
    	}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		
    	if (DebugLog.debugEnabled) {
    		DebugLog.debug(TAG, "onEnabled");
    	}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);		
		
		
		if (DebugLog.debugEnabled) {
			DebugLog.debug(TAG, "CallsAutoresponderWidget.onUpdate");
		}

		RemoteViews remoteviews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		
		int active_profile_id = StatusHandlerUtils.getActiveProfileId(context);
		
		RemoteViews updateViews = null;
		PendingIntent pendingIntent = null;
		 
        if (DebugLog.debugEnabled) {
        	DebugLog.debug(TAG, "CallsAutoresponderWidget.onUpdate active_profile_id=" + active_profile_id);
        }

		// -1 is the only id treated as no active profile; every other id takes the green branch.
		if (active_profile_id == -1) {
			updateViews = remoteviews;
			updateViews.setInt(R.id.textView, "setBackgroundResource", R.drawable.bullet_red);
			updateViews.setTextViewText(R.id.textView, "x");
			
			// On click open the home activity
	        Intent intent = new Intent(context, CallsAutoresponderApplication.getHomeActivityClass(context));
	        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		} else {
			updateViews = remoteviews;		
			updateViews.setInt(R.id.textView, "setBackgroundResource", R.drawable.bullet_green);
			// The counter comes from the SettingsHandler key respond_counter, 0 when absent, and
			// is shown as text; a stored 12 shows "12".
			updateViews.setTextViewText(R.id.textView, String.valueOf(SettingsHandler.getInstance(context).getInt("respond_counter", 0)));
			
			// On click start short status activity
	        Intent intent = new Intent(context, ShortStatus.class);
	        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		}

        // Here we register that onClick event with the Widget.
        
		try {
	        if (DebugLog.debugEnabled) {
				DebugLog.debug(TAG, "appWidgetManager.updateAppWidget");
			}
			updateViews.setOnClickPendingIntent(R.id.imageButton, pendingIntent);
			// Ignores the appWidgetIds argument and pushes the same views to every instance of
			// this provider, so all placed copies show the same state.
			appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, CallsAutoresponderWidget.class)), updateViews);
		} catch (Exception e) {
			// Failures are logged only when debug logging is on; otherwise they pass silently and
			// the widget keeps its previous look.
			if (DebugLog.debugEnabled) {
	    		  DebugLog.warning(TAG, "Error widget update : " + e.getMessage()); 
		      }
		}
	}
}
