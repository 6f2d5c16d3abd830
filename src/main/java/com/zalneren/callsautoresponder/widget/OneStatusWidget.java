/*
 * Drives a one-button widget that starts or stops the default profile. onUpdate reads the active
 * profile id and the default profile from AppDatabase. If no default profile exists or it has no
 * status, it creates one, then compares the two ids. A match shows the off image and wires a click
 * to send ACTION_DEFAULT_OFF to the StatusHandler service. Otherwise it shows the on image and
 * sends ACTION_DEFAULT_ON. sendUpdateBroadcast lets other code trigger this refresh.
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

import com.zalneren.callsautoresponder.callreceiver.StatusHandler;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.db.AppDatabase;

import logging.DebugLog;

public class OneStatusWidget extends AppWidgetProvider {

	// The tag name of the class
	private static final String TAG = "OneStatusWidget";

	/**
	 * Sends the same kind of refresh request as the other widget, addressed to this provider and
	 * carrying the ids of all its placed instances. Exceptions are logged and not rethrown.
	 */
	public static void sendUpdateBroadcast(Context context) {
		if (DebugLog.debugEnabled) {
			DebugLog.debug(TAG, "sent APPWIDGET_UPDATE Broadcast to OneStatusWidget");
		}

		try {
            Intent i = new Intent(context, OneStatusWidget.class);
            i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, OneStatusWidget.class));
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(i);
        } catch (Exception e) {
        	DebugLog.error(TAG, "updateWidget  APPWIDGET_UPDATE Broadcast to OneStatusWidget exception: " + e.getMessage(), e);
        }
		
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		
    	if (DebugLog.debugEnabled) {
    		DebugLog.debug(TAG, "OneStatusWidget.onDisabled");
    	}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		
    	if (DebugLog.debugEnabled) {
    		DebugLog.debug(TAG, "OneStatusWidget.onEnabled");
    	}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		if (DebugLog.debugEnabled) {
			DebugLog.debug(TAG, "OneStatusWidget.onUpdate");
		}
				
		int active_profile_id = StatusHandlerUtils.getActiveProfileId(context);
		
		AppDatabase db = AppDatabase.getInstance(context);
		int defaultProfileId = db.getSettings().getDefaultProfileId();		
		Profile defaultProfile = db.getProfile(defaultProfileId, false);
		
		// A missing default profile, or one without status, is replaced by a newly created one,
		// and its returned id, narrowed to int, becomes defaultProfileId for the comparison below.
		if (defaultProfile == null || defaultProfile.getStatus() == null) {
			defaultProfileId = (int) AppDatabase.createDefaultProfile(context, db.getDefaultProfileLabel());
			if (DebugLog.debugEnabled) {
				DebugLog.debug(TAG, "OneStatusWidget CREATE defaultProfileId=" + defaultProfileId);
			}
		}
		
		Intent intent = new Intent(context, StatusHandler.class);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.on_off_widget_layout);
		
		// With active id 4 and default id 4 the off button is shown; an active id of -1 or any
		// other id shows the on button.
		if (active_profile_id == defaultProfileId) {
			if (DebugLog.debugEnabled) {
				DebugLog.debug(TAG, "default profile is working. Show off button and stop profile on the click.");
			}
			remoteViews .setInt(R.id.imageButton, "setImageResource", R.drawable.app_off);
			intent.setAction("com.zalneren.callsautoresponder.ACTION_DEFAULT_OFF");
		} else {
			if (DebugLog.debugEnabled) {
				DebugLog.debug(TAG, "default profile isn't working. Show on button and start profile on click.");
			}
			remoteViews .setInt(R.id.imageButton, "setImageResource", R.drawable.app_on);
			intent.setAction("com.zalneren.callsautoresponder.ACTION_DEFAULT_ON");
		}
		
		try {
			// FLAG_ONE_SHOT cancels the PendingIntent after its first send, so after one click the
			// button works again only once onUpdate runs and builds a new one.
			PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			remoteViews.setOnClickPendingIntent(R.id.imageButton, pendingIntent);            
			
			// As in the other widget, every instance of this provider gets the same views,
			// whatever ids were passed in.
			appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, OneStatusWidget.class)), remoteViews);
		} catch (Exception e) {
			if (DebugLog.debugEnabled) {
	    		  DebugLog.warning(TAG, "Error widget update : " + e.getMessage()); 
		      }
		}
		
		// The base AppWidgetProvider.onUpdate does nothing, so calling it last has no effect on
		// the views set above.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
	}
	
}
