/*
 * Abstract screen on top of BaseActivity. It inflates the links layout, finds a title, a text,
 * five image slots and two buttons, and lets the subclass fill them in loadContent before the
 * buttons are wired. The visit button calls the subclass's onVisitWeb, and the cancel button calls
 * onCancel, which finishes the activity unless overridden.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.keywordmarketingautoresponder.R;

public abstract class Links extends BaseActivity {
	
	protected ImageView[] imageViews;
	protected TextView titleView;
	protected TextView textView;
	protected Button visitWebButton;
	protected Button cancelButton3;

	@Override
	protected boolean initContent(Bundle savedInstanceState) {
		setContentView(R.layout.links);
		imageViews = new ImageView[5];
		titleView = (TextView) findViewById(R.id.links_title);
		textView = (TextView) findViewById(R.id.links_text);
		imageViews[0] = (ImageView) findViewById(R.id.img_1);
		imageViews[1] = (ImageView) findViewById(R.id.img_2);
		imageViews[2] = (ImageView) findViewById(R.id.img_3);
		imageViews[3] = (ImageView) findViewById(R.id.img_4);
		imageViews[4] = (ImageView) findViewById(R.id.img_5);
		visitWebButton = (Button) findViewById(R.id.btn_visit_web);
		cancelButton3 = (Button) findViewById(R.id.btn_cancel);
		// Runs after every view is found, so subclasses can use all the fields.
		loadContent();
		setupListeners();
		// Returning true lets BaseActivity go on to its debug-dialog checks.
		return true;
	}

	protected abstract void loadContent();
	protected abstract void onVisitWeb();
	
	protected void setupListeners() {
		visitWebButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onVisitWeb();
			}
		});
		
		cancelButton3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onCancel();
			}
		});
	}
	
	protected void onCancel() {
		finish();
	}

	@Override protected void onPause() {
		super.onPause();
	}

	@Override protected void onResume() {
		super.onResume();
	}
	
}
