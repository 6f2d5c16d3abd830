/*
 * Runs audio playback and vibration for the responder on a background HandlerThread, driven by
 * started-service intents. The static helpers build intents and start the service, in foreground
 * mode from API 26. onStartCommand turns each known action into a numbered Message (1 start, 2
 * stop, 3 vibrate, 4 finish), copying the extras into arg1, arg2 and a Bundle. MediaHandler then
 * carries these out one at a time on the worker looper against the shared CallResponderManager and
 * PlayerController instances. Stop and finish end the service through stopSelf with their own
 * start id.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import notification.NotificationResult;

import logging.Logger;

public class MediaService extends Service {

    /**
     * These fields are set in onCreate before any command is handled; the handler reads player,
     * audioHelper and context from its worker thread.
     */
    private PlayerController player;
    private Context context;
    private Looper looper;
    private MediaHandler handler;
    private CallResponderManager audioHelper;
    private AppConfig appConfig;

    /**
     * Uses the same start path as every other command. If the service is not running, it is
     * created just to run message 4, which stops the player and then stops the service with this
     * command's start id.
     */
    public static void finishMediaPlayer(Context context) {
        if (Logger.debugEnabled) {
            Logger.debug("MediaService", "MediaService finishMediaPlayer");
        }
        Intent intent = new Intent(context, MediaService.class);
        intent.setAction("com.zalneren.callsautoresponder.ACTION_FINISH_MEDIA_PLAYER");
        startMediaService(context, intent);
    }

    public static void startMediaService(Context ctx, Intent intent) {
        Logger.info("MediaService", "MediaService.startIt");
        // From API 26, startForegroundService is used; onCreate then calls startForeground when
        // AppConfig supplies a notice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.startForegroundService(intent);
        } else {
            ctx.startService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This is a started service only and not a bound service
        return null;
    }

    @Override
    public void onCreate() {
        Logger.debug("MediaService", "MediaService onCreate");

        // Background-priority worker thread where all media commands run in arrival order, off the
        // main thread.
        HandlerThread thread = new HandlerThread("MediaService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        looper = thread.getLooper();
        handler = new MediaHandler(looper);

        context = getApplicationContext();
        audioHelper = CallResponderManager.getInstance(context);
        player = PlayerController.getInstance(context);
        appConfig = AppConfig.Companion.getInstance(context);

        // startForeground runs only when a notice is configured; with none, the service stays a
        // plain started service.
        NotificationResult foreNotice = appConfig.loadMediaForegroundNotice();
        if (foreNotice != null) {
            startForeground(foreNotice.getId(), foreNotice.getNotification());
        }
    }

    @Override
    public void onDestroy() {
        if (Logger.debugEnabled) {
            Logger.debug("MediaService", "MediaService onDestroy");
        }
        // quit drops any messages still queued, so commands not yet handled are discarded when the
        // service is destroyed.
        looper.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service that the system restarts after its process is killed receives a null
        // intent, and there is nothing to do then.
        if (intent == null) {
            return START_STICKY;
        }

        final String action = intent.getAction();
        if (Logger.debugEnabled) {
            Logger.debug("MediaService", "MediaService onStartCommand action=" + action);
        }

        Message msg = null;
        // Stream and ringer types default to 0 when their extras are absent; looping travels in
        // the Bundle because arg1 and arg2 are already in use.
        if ("com.zalneren.callsautoresponder.ACTION_START_MEDIA_PLAYER".equals(action)) {
            msg = handler.obtainMessage(1);
            msg.arg1 = intent.getIntExtra("streamType", 0);
            msg.arg2 = intent.getIntExtra("ringerType", 0);
            boolean looping = intent.getBooleanExtra("looping", false);
            Bundle data = new Bundle();
            data.putBoolean("looping", looping);
            msg.setData(data);

        } else if ("com.zalneren.callsautoresponder.ACTION_START_VIBRATE".equals(action)) {
            msg = handler.obtainMessage(3);
            boolean looping = intent.getBooleanExtra("looping", false);
            Bundle data = new Bundle();
            data.putBoolean("looping", looping);
            msg.setData(data);

        } else if ("com.zalneren.callsautoresponder.ACTION_STOP_MEDIA_PLAYER".equals(action)) {
            msg = handler.obtainMessage(2);
            msg.arg1 = startId;

        } else if ("com.zalneren.callsautoresponder.ACTION_FINISH_MEDIA_PLAYER".equals(action)) {
            msg = handler.obtainMessage(4);
            msg.arg1 = startId;
        }

        // An unknown or missing action leaves msg null, so nothing is queued, yet the service
        // still returns sticky and keeps running.
        if (msg != null) {
            handler.sendMessage(msg);
        }

        return START_STICKY;
    }

    private final class MediaHandler extends Handler {

        public MediaHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (Logger.debugEnabled) {
                Logger.debug("MediaService", "MediaService handleMessage msg=" + msg.what);
            }

            switch (msg.what) {

                case 1: {
                    if (Logger.debugEnabled) {
                        Logger.debug("MediaService", "MediaService handleMessage MSG_START");
                    }
                    Bundle data = msg.getData();
                    boolean looping = data.getBoolean("looping");
                    int ringerType = msg.arg2;
                    // arg1 carries the stream type and arg2 the ringer type, exactly as packed in
                    // onStartCommand.
                    audioHelper.startMediaPlayer(context, msg.arg1, ringerType, looping);
                    break;
                }

                case 2: {
                    if (Logger.debugEnabled) {
                        Logger.debug("MediaService", "MediaService handleMessage MSG_STOP");
                    }

                    // Stops the responder's media player first and then the shared
                    // PlayerController, before the service may stop itself.
                    audioHelper.stopMediaPlayer(true);
                    player.stop();
                    // stopSelf with the stop command's start id keeps the service if newer start
                    // commands have arrived.
                    stopSelf(msg.arg1);
                    break;
                }

                case 3: {
                    if (Logger.debugEnabled) {
                        Logger.debug("MediaService", "MediaService handleMessage MSG_VIBRATE");
                    }

                    Bundle data = msg.getData();
                    boolean looping = data.getBoolean("looping");
                    player.vibrate(context, looping);
                    break;
                }

                case 4: {
                    if (Logger.debugEnabled) {
                        Logger.debug("MediaService", "MediaService handleMessage MSG_FINISH");
                    }

                    // Unlike stop, finish does not touch CallResponderManager; it only stops
                    // PlayerController before stopSelf.
                    player.stop();
                    stopSelf(msg.arg1);
                    break;
                }

                default: {
                    if (Logger.debugEnabled) {
                        Logger.debug("MediaService", "MediaService handleMessage default");
                    }
                    break;
                }
            }
        }
    }

}
