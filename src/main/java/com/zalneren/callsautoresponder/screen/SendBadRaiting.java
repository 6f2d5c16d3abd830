/*
 * Supplies the bad-rating header text and the bug icon to the shared Request screen and sets its
 * report type to 3.
 */
package com.zalneren.callsautoresponder.screen;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.keywordmarketingautoresponder.R;

public class SendBadRaiting extends Request {

	@Override
	protected void setupHeader(TextView header, ImageView image, Integer headerIndex) {
		header.setText(R.string.bad_rating_text);
		image.setImageResource(R.drawable.ic_menu_bug_report);
	}
	
	@Override
	protected void setupContent() {
		setReportType(3);
	}

}
