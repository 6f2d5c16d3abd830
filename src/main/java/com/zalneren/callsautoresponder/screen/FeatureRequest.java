/*
 * Supplies the feature-request header text and icon to the shared Request screen and sets its
 * report type to 1.
 */
package com.zalneren.callsautoresponder.screen;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.keywordmarketingautoresponder.R;

public class FeatureRequest extends Request {

	@Override
	protected void setupHeader(TextView header, ImageView image, Integer headerIndex) {
		header.setText(R.string.request_feature_text);
		image.setImageResource(R.drawable.ic_menu_feature_request);
	}
	
	@Override
	protected void setupContent() {
		setReportType(1);
	}

}
