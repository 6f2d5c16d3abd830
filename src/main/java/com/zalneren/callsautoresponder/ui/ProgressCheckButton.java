/*
 * A frame that shows a loading spinner or one of three icon buttons, cross-fading between them.
 * Integer states map to children: 1 is the spinner, 2 ok, 3 error and 4 block. The view starts on
 * the spinner. currentView tracks which child is showing, so each switch knows what to fade out.
 */
package com.zalneren.callsautoresponder.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.zalneren.keywordmarketingautoresponder.R;

import logging.DebugLog;

public class ProgressCheckButton extends FrameLayout {
    private static final String TAG = ProgressCheckButton.class.getSimpleName();
	/**
	 * Holds the last value passed to setState, and 0 before the first call.
	 */
	private int state;
	private ImageButton okButton, errorButton, blockButton;
	private ProgressBar loadingSpinner;
	private View currentView;
    private int animationDuration;

    public ProgressCheckButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.state = 0;
		this.animationDuration = 1000;
		init(context, attrs);
	}

	/**
	 * The layout must contain all four ids. Otherwise the lookups return null and showLoading
	 * fails.
	 */
	public void init(Context context, AttributeSet attrs) {
		inflate(context, R.layout.progress_check_button, this);
		okButton = (ImageButton)this.findViewById(R.id.ok_button);
		errorButton = (ImageButton)this.findViewById(R.id.error_button);
		blockButton = (ImageButton)this.findViewById(R.id.block_button);
		loadingSpinner = (ProgressBar)this.findViewById(R.id.loading_spinner);
		showLoading();
	}

	private void showLoading() {
		okButton.setVisibility(INVISIBLE);
		errorButton.setVisibility(INVISIBLE);
		blockButton.setVisibility(INVISIBLE);
		loadingSpinner.setVisibility(VISIBLE);
		currentView = loadingSpinner;
	}

	/**
	 * Any value outside 1 to 4 maps to null: the current view fades out and nothing fades in.
	 */
	public void setState (int newState) {
        DebugLog.log(TAG, "setState newState=" + newState);
		this.state = newState;
		if (newState == 1) {
			switchView(currentView, loadingSpinner);
		} else {
			View newView = viewForState(newState);
            DebugLog.log(TAG, "newView=" + newView);
			switchView(currentView, newView);
		}
	}

	/**
	 * Calling it with the view already showing does nothing. The old view is only set INVISIBLE
	 * when its fade ends, so its space in the frame is kept.
	 */
	private void switchView(final View oldView, View newView) {
		if (oldView == newView) {
			return;
		}
		this.currentView = newView;
		if (newView != null) {
			newView.setAlpha(0f);
			newView.setVisibility(VISIBLE);
			// The animator's listener is cleared here. Otherwise a listener left over from an
			// earlier fade-out of this same view could hide it when this fade-in ends.
			newView.animate().alpha(1f).setDuration(animationDuration).setListener(null);
		}
		if (oldView != null) {
			oldView.animate().alpha(0f).setDuration(animationDuration).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					oldView.setVisibility(INVISIBLE);
				}
			});
        } else {
            DebugLog.log(TAG, "oldView=NULL");
        }
	}

	private View viewForState(int state) {
		switch (state) {
		case 1: return loadingSpinner;
		case 2: return okButton;
		case 3: return errorButton;
		case 4: return blockButton;
		default: return null;
		}
	}
}
