/*
 * A CountDownTimer drives the text: start first cancels any earlier timer and shows the full time
 * at once, then onTick rewrites the text each second and onFinish writes zero. Detaching the view
 * from its window cancels the timer.
 */
package com.zalneren.callsautoresponder.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Shows the time left until an end as "d hh:mm:ss" and counts it down each second once
 * {@link #start(long)} is called; a time already past shows zero.
 */
public class CountdownView extends AppCompatTextView {
    private CountDownTimer timer;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(long millisInFuture) {
        // Cancelling the earlier timer keeps two timers from writing the text in turn.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        show(millisInFuture);
        // A zero or negative time has already shown 0 above and needs no timer.
        if (millisInFuture <= 0) {
            return;
        }
        timer = new CountDownTimer(millisInFuture, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                show(0L);
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops ticks from updating a view that is no longer attached.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    private void show(long millis) {
        // For example, 90061000 ms gives 90061 s, shown as "1 01:01:01"; a negative value shows
        // all zeros.
        long seconds = Math.max(millis, 0L) / 1000L;
        setText(String.format(Locale.US, "%d %02d:%02d:%02d", seconds / 86400L, seconds / 3600L % 24L,
                seconds / 60L % 60L, seconds % 60L));
    }
}
