/*
 * Supplies the bug-report header text and icon to the shared Request screen and sets its report
 * type to 2.
 */
package com.zalneren.callsautoresponder.screen;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.keywordmarketingautoresponder.R;

public class BugReport extends Request {

	@Override
	protected void setupHeader(TextView header, ImageView image, Integer headerIndex) {
		header.setText(R.string.bug_report_text);
		image.setImageResource(R.drawable.ic_menu_bug_report);
	}
	
	@Override
	protected void setupContent() {
		setReportType(2);
	}

}
