/*
 * Speaks a text aloud from a started foreground service using one shared TextToSpeech engine.
 * Callers go through speak or Companion.speakFromContext, which pack the text and rate into an
 * intent. onStartCommand halves the rate and then takes one of three paths: it rebuilds the
 * engine, speaks at once, or parks the text in pendingTexts keyed by start id until
 * InitListener.onInit reports success. Each utterance uses its start id as its utterance id, which
 * UtteranceListener parses back to stop the service for that start. The static getters let that
 * listener reach the notice and the config.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.SparseArray;

import notification.NotificationResult;

import logging.Logger;

public final class TextToSpeachService extends Service {

    public static final Companion companion = new Companion();
    /**
     * tts, speechRate, ttsReady and pendingTexts are used by both onStartCommand and onInit.
     * ttsReady is false from each engine rebuild until that engine's onInit succeeds.
     */
    private TextToSpeech tts;
    /**
     * Holds only the most recent start's text; queued texts live in pendingTexts.
     */
    private String text;
    private float speechRate;
    private NotificationResult foregroundNotice;
    private AppConfig appConfig;
    private boolean ttsReady;
    private final SparseArray<String> pendingTexts = new SparseArray<>();

    public static final NotificationResult getForegroundNotice(TextToSpeachService service) {
        return service.foregroundNotice;
    }

    public static final AppConfig getAppConfig(TextToSpeachService service) {
        return service.appConfig;
    }

    public static final void speak(Context context, float rate, String text) {
        companion.speakFromContext(context, rate, text);
    }

    /**
     * Queues the text with mode 1 (QUEUE_ADD), so it plays after anything already speaking, and
     * uses the start id as the utterance id. An empty or null text is skipped and produces no
     * utterance callbacks.
     */
    private final void speakOut(String text, int startId) {
        Logger.debug("TextToSpeachService", "speakOut text=" + text);
        if (!TextUtils.isEmpty(text)) {
            TextToSpeech textToSpeech = this.tts;
            Logger.debug("TextToSpeachService", "speak result=" + (textToSpeech != null ? Integer.valueOf(textToSpeech.speak(text, 1, null, String.valueOf(startId))) : null));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("TextToSpeachService", "onCreate");
        AppConfig.Companion companion = AppConfig.Companion;
        Context applicationContext = getApplicationContext();
        AppConfig instance = companion.getInstance(applicationContext);
        this.appConfig = instance;
        // The foreground notice is loaded once per service instance and kept, so that
        // UtteranceListener can cancel it by id.
        NotificationResult loadForegroundNotice = instance.loadForegroundNotice();
        this.foregroundNotice = loadForegroundNotice;
        if (loadForegroundNotice != null) {
            int noticeId = loadForegroundNotice.getId();
            NotificationResult foregroundNotice = this.foregroundNotice;
            startForeground(noticeId, foregroundNotice.getNotification());
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug("TextToSpeachService", "onDestroy tts=" + this.tts);
        TextToSpeech textToSpeech = this.tts;
        if (textToSpeech != null) {
            // stop discards queued utterances before shutdown releases the engine.
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("TextToSpeachService", "onStartCommand intent=" + intent);
        if (intent != null) {
            this.text = intent.getStringExtra("text");
            float floatExtra = intent.getFloatExtra("speech_rate", 1.0f);
            // Example: the default rate 1.0 becomes 0.5, and an extra of 2.0 becomes 1.0 for
            // setSpeechRate.
            float adaptiveRate = floatExtra / ((float) 2);
            Logger.debug("TextToSpeachService", "onStart startId=" + startId + " mText=" + this.text + " speechRate=" + floatExtra + " adaptiveSpeechRate=" + adaptiveRate);
            // A new engine is built only when none exists or the rate changed, and speaking then
            // waits for onInit. Otherwise the existing engine speaks at once, or the text is
            // queued until onInit while it is still initialising.
            if (this.tts == null || this.speechRate != adaptiveRate) {
                if (this.tts != null) {
                    // The old engine is shut down before it is replaced. Texts already in
                    // pendingTexts stay queued and are spoken by the new engine once it
                    // initialises.
                    this.tts.shutdown();
                }
                this.ttsReady = false;
                this.pendingTexts.put(startId, this.text);
                TextToSpeech textToSpeech = new TextToSpeech(this, new InitListener(startId));
                this.tts = textToSpeech;
                this.speechRate = adaptiveRate;
                // setSpeechRate returns 0 for success and -1 for error. The rate is set right
                // after construction, before onInit has run.
                int rateResult = textToSpeech.setSpeechRate(this.speechRate);
                if (rateResult == -1) {
                    Logger.debug("TextToSpeachService", "setSpeechRate mSpeechRate=" + this.speechRate + " result ERROR.");
                } else if (rateResult == 0) {
                    Logger.debug("TextToSpeachService", "setSpeechRate mSpeechRate=" + this.speechRate + " result SUCCESS.");
                }
            } else if (this.ttsReady) {
                speakOut(this.text, startId);
            } else {
                this.pendingTexts.put(startId, this.text);
            }
        }
        // 2 is START_NOT_STICKY, so the system does not recreate the service after killing it.
        return 2;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static final class Companion {
        private Companion() {
        }

        public final void speakFromContext(Context context, float rate, String text) {
            Logger.debug("TextToSpeachService", "speak run service text=" + text);
            Intent intent = new Intent(context, TextToSpeachService.class);
            intent.putExtra("speech_rate", rate);
            intent.putExtra("text", text);
            startServiceCompat(context, intent);
        }

        private final void startServiceCompat(Context context, Intent intent) {
            Logger.info("TextToSpeachService", "TextToSpeachService.startIt");
            // 26 is Android O, where a start from the background goes through
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * Captures the startId of the start that created the engine. It speaks the texts queued
     * while initialisation was pending.
     */
    final class InitListener implements android.speech.tts.TextToSpeech.OnInitListener {
        private final int startId;

        public InitListener(int startId) {
            this.startId = startId;
        }

        @Override
        public void onInit(int status) {
            Logger.debug("TextToSpeachService", "onInit status=" + status);
            // Status 0 is TextToSpeech.SUCCESS. On failure the engine stays not ready and queued
            // texts remain in pendingTexts.
            if (status == 0) {
                Logger.debug("TextToSpeachService", "Initilization SUCCESS tts=" + TextToSpeachService.this.tts);
                if (TextToSpeachService.this.tts != null) {
                    TextToSpeech textToSpeech = TextToSpeachService.this.tts;
                    // The progress listener is registered before ttsReady is set and the queue is
                    // drained, so every queued utterance reports done or error to it.
                    Logger.error("TextToSpeachService", "setListenerResult=" + textToSpeech.setOnUtteranceProgressListener(new UtteranceListener(TextToSpeachService.this)));
                    TextToSpeachService textToSpeachService = TextToSpeachService.this;
                    textToSpeachService.ttsReady = true;
                    // SparseArray keeps its keys sorted, so queued texts are spoken in start-id
                    // order. Example: starts 3 and 5, queued while the engine initialises, are
                    // spoken as utterances "3" then "5".
                    for (int i = 0; i < textToSpeachService.pendingTexts.size(); i++) {
                        textToSpeachService.speakOut(textToSpeachService.pendingTexts.valueAt(i), textToSpeachService.pendingTexts.keyAt(i));
                    }
                    textToSpeachService.pendingTexts.clear();
                    return;
                }
                return;
            }
            Logger.error("TextToSpeachService", "Initilization Failed!");
        }
    }
}
