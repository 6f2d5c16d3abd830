/*
 * Reacts to TextToSpeech progress for the service's utterances, whose ids are the start ids passed
 * to speak. On completion it cancels the service's foreground notice and asks the service to stop
 * for that start id. On error it only does the stop, and onStart just logs.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import notification.NotificationResult;

import logging.Logger;

public final class UtteranceListener extends UtteranceProgressListener {

    final TextToSpeachService service;

    UtteranceListener(TextToSpeachService textToSpeachService) {
        service = textToSpeachService;
    }

    @Override
    public void onDone(String utteranceId) {
        Logger.debug("TextToSpeachService", "UtteranceProgressListener onDone utteranceId=" + utteranceId);
        if (TextToSpeachService.getForegroundNotice(this.service) != null) {
            AppConfig appConfig = TextToSpeachService.getAppConfig(this.service);
            NotificationResult foregroundNotice = TextToSpeachService.getForegroundNotice(this.service);
            appConfig.cancelNotification(foregroundNotice.getId());
        }
        // stopSelfResult stops the service only if this id is its latest start, so a later request
        // that is still pending keeps the service alive.
        if (!TextUtils.isEmpty(utteranceId)) {
            this.service.stopSelfResult(Integer.parseInt(utteranceId));
        }
    }

    @Override
    public void onError(String utteranceId) {
        Logger.debug("TextToSpeachService", "UtteranceProgressListener onError utteranceId=" + utteranceId);
        if (!TextUtils.isEmpty(utteranceId)) {
            service.stopSelfResult(Integer.parseInt(utteranceId));
        }
    }

    @Override
    public void onStart(String utteranceId) {
        Logger.debug("TextToSpeachService", "UtteranceProgressListener onStart utteranceId=" + utteranceId);
    }
}
