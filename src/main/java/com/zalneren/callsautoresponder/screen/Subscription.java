/*
 * Edits the seven general subscription texts: opt-out message, opt-out reply, opt-in, legal text,
 * signature, help reply and privacy notice. Several also carry keywords, and the privacy entry
 * carries a link. initContent looks up every view, builds one ExpandToggle per section, fills the
 * fields from the subscription table and can open the one section named by the "open_type" extra.
 * Save writes all seven back as StatusFieldReader rows and closes, while Cancel closes without
 * writing. Restore writes the default legal text straight to the table, and Validate checks the
 * privacy link's prefix before opening it.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.callsautoresponder.db.AppDatabase;
import com.zalneren.keywordmarketingautoresponder.R;

import logging.DebugLog;

import model.StatusFieldReader;
import com.zalneren.callsautoresponder.ui.ExpandToggle;

import java.util.ArrayList;
import java.util.List;

public class Subscription extends BaseActivity {
	private final static String TAG = "Subscription";
	
	/**
	 * One toggle per collapsible section. They are created in bindListeners and read by
	 * expandSection, so they are null until bindListeners has run.
	 */
	ExpandToggle optOutToggle;
	ExpandToggle optOutReplayToggle;
	ExpandToggle optInToggle;
	ExpandToggle legalToggle;
	ExpandToggle signatureToggle;
	ExpandToggle helpReplayToggle;
	ExpandToggle privacyToggle;
	
	private EditText optOutMsg;
	private EditText optOutReplayMsg;
	private EditText optOutReplayKeywords;
	
	private EditText optInMsg;
	private EditText optInKeywords;
	
	private EditText legalMsg;
	private EditText signatureMsg;
	
	private EditText helpReplayMsg;
	private EditText helpReplayKeywords;
	
	private EditText privacyMsg;
	private EditText privacyLink;
	
	private TextView optOutTitle;
	private TextView optOutReplayTitle;
	private TextView optInTitle;
	private TextView legalTitle;
	private TextView signatureTitle;
	private TextView helpReplayTitle;
	private TextView privacyTitle;
	
	private ImageView expandOptOut;
	private ImageView expandOptOutReplay;
	private ImageView expandOptIn;
	private ImageView expandLegal;
	private ImageView expandSignature;
	private ImageView expandHelpReplay;
	private ImageView expandPrivacy;
	
	private View optOutSettings;
	private View optOutReplaySettings;
	private View optInSettings;
	private View legalSettings;
	private View signatureSettings;
	private View helpReplaySettings;
	private View privacySettings;
	
	private ImageView optOutTooltip;
	private ImageView optOutReplayTooltip;
	private ImageView optInTooltip;
	private ImageView legalTooltip;
	private ImageView signatureTooltip;
	private ImageView helpReplayTooltip;
	private ImageView privacyTooltip;

	private Button saveButton;
	private Button cancelButton;
	private Button restoreButton;
	private Button validateButton;

	/**
	 * Database instance used to read the subscription fields on start and to write them on save or
	 * restore.
	 */
	private AppDatabase dbHelper;

	/**
	 * Each ExpandToggle is registered as the click listener of both the arrow image and the
	 * section title, so tapping either one acts on the same section. Every view used here is
	 * dereferenced without a null check, so the layout must contain all of them.
	 */
	private void bindListeners() {
		if(DebugLog.DEBUG) DebugLog.e(TAG, "initListeners");
		optOutToggle = new ExpandToggle(expandOptOut, optOutSettings, false);
		optOutReplayToggle = new ExpandToggle(expandOptOutReplay, optOutReplaySettings, false);
		optInToggle = new ExpandToggle(expandOptIn, optInSettings, false);
		legalToggle = new ExpandToggle(expandLegal, legalSettings, false);
		signatureToggle = new ExpandToggle(expandSignature, signatureSettings, false);
		helpReplayToggle = new ExpandToggle(expandHelpReplay, helpReplaySettings, false);
		privacyToggle = new ExpandToggle(expandPrivacy, privacySettings, false);
		
		
		expandOptOut.setOnClickListener(optOutToggle);
		optOutTitle.setOnClickListener(optOutToggle);
		
		
		expandOptOutReplay.setOnClickListener(optOutReplayToggle);
		optOutReplayTitle.setOnClickListener(optOutReplayToggle);
		
		expandOptIn.setOnClickListener(optInToggle);
		optInTitle.setOnClickListener(optInToggle);
		
		expandLegal.setOnClickListener(legalToggle);
		legalTitle.setOnClickListener(legalToggle);
		
		expandSignature.setOnClickListener(signatureToggle);
		signatureTitle.setOnClickListener(signatureToggle);
		
		expandHelpReplay.setOnClickListener(helpReplayToggle);
		helpReplayTitle.setOnClickListener(helpReplayToggle);
		
		expandPrivacy.setOnClickListener(privacyToggle);
		privacyTitle.setOnClickListener(privacyToggle);
		
		// These tooltips use plain showTooltip, anchored to the tapped icon itself.
		optOutTooltip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTooltip(optOutTooltip, R.string.opt_out_tooltip_desc);
			}
		});
		optOutReplayTooltip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTooltip(optOutReplayTooltip, R.string.opt_out_replay_tooltip_desc);
			}
		});
		optInTooltip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTooltip(optInTooltip, R.string.opt_in_tooltip_desc);
			}
		});
		legalTooltip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTooltip(legalTooltip, R.string.legal_tooltip_desc);
			}
		});

		signatureTooltip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTooltip(signatureTooltip, R.string.signature_tooltip_desc);
			}
		});

		helpReplayTooltip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTooltip(helpReplayTooltip, R.string.help_replay_tooltip_desc);
			}
		});
		privacyTooltip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTooltip(privacyTooltip, R.string.privacy_tooltip_desc);
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveSubscription();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Restore writes to the table at once, unlike edits in the other fields, which are written
		// only by Save.
		restoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreDefaultLegal();
			}
		});
		
		validateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateLink();
			}
		});
	}


	/**
	 * Type codes map to sections: 1 opt-out, 2 opt-out reply, 3 opt-in, 4 legal, 5 signature, 6
	 * help reply, 7 privacy. Rows with any other type are ignored. A type missing from the table
	 * leaves its fields with the layout's text, and if a type appears twice the later row
	 * overwrites the earlier one.
	 */
	private void populateSubscription() {
		if(DebugLog.DEBUG) DebugLog.e(TAG, "initSubscription");
		// The -1 passed here matches the -1 every save uses as the second constructor argument, so
		// reads and writes address the same rows.
		final List<StatusFieldReader> fields= dbHelper.getSubscriptionTable().getFields(-1);
		for (StatusFieldReader field : fields) {
			if(field.getType() == 1) {
				optOutMsg.setText(field.getMessage());
			} else if(field.getType() == 2) {
				optOutReplayKeywords.setText(field.getKeywords());
				optOutReplayMsg.setText(field.getMessage());
			} else if(field.getType() == 3) {
				optInKeywords.setText(field.getKeywords());
				optInMsg.setText(field.getMessage());
			} else if(field.getType() == 4) {
				legalMsg.setText(field.getMessage());
			} else if(field.getType() == 5) {
				signatureMsg.setText(field.getMessage());
			} else if(field.getType() == 6) {
				helpReplayKeywords.setText(field.getKeywords());
				helpReplayMsg.setText(field.getMessage());
			} else if(field.getType() == 7) {
				// The privacy row keeps the link in its keywords slot. saveSubscription puts
				// privacyLink in that same position, which is what lets the link survive a save
				// and reload.
				privacyLink.setText(field.getKeywords());
				privacyMsg.setText(field.getMessage());
			}
		}
	}

	/**
	 * Only opens sections and never collapses them. An already expanded section is left as is, and
	 * an openType outside 1..7 leaves toggle null and changes nothing. For example, openType 4
	 * selects legalToggle and toggles it once if it is collapsed.
	 */
	private void expandSection(int openType) {
		ExpandToggle toggle = null;
		switch(openType) {
		case 1:
			toggle = optOutToggle;
			break;
		case 2:
			toggle = optOutReplayToggle;
			break;
		case 3:
			toggle = optInToggle;
			break;
		case 4:
			toggle = legalToggle;
			break;
		case 5:
			toggle = signatureToggle;
			break;
		case 6:
			toggle = helpReplayToggle;
			break;
		case 7:
			toggle = privacyToggle;
			break;
		}
		if(toggle!=null && !toggle.isExpanded())
			toggle.toggle();
	}
	
	@Override
	protected boolean initContent(Bundle arguments) {
		if(DebugLog.DEBUG) DebugLog.e(TAG, "initialization Subscription");		
		// -1 when the extra is absent. Only values above -1 reach expandSection below.
		int openType = getIntent().getIntExtra("open_type", -1);
		dbHelper = AppDatabase.getInstance(this);
		
		setContentView(R.layout.general_subscription);
		initToolBarSimple(R.string.menu_subscription, true, false);
		optOutMsg = (EditText) findViewById(R.id.opt_out_msg);
		optOutReplayMsg = (EditText) findViewById(R.id.opt_out_replay_msg);
		optOutReplayKeywords = (EditText) findViewById(R.id.opt_out_replay_keywords);

		optInMsg = (EditText) findViewById(R.id.opt_in_msg);
		optInKeywords = (EditText) findViewById(R.id.opt_in_keywords);
		
		
		optOutTooltip = (ImageView) findViewById(R.id.opt_out_tooltip);
		optOutReplayTooltip = (ImageView) findViewById(R.id.opt_out_replay_tooltip);
		optInTooltip = (ImageView) findViewById(R.id.opt_in_tooltip);
		legalTooltip = (ImageView) findViewById(R.id.legal_tooltip);
		signatureTooltip = (ImageView) findViewById(R.id.signature_tooltip);
		helpReplayTooltip = (ImageView) findViewById(R.id.help_replay_tooltip);
		privacyTooltip = (ImageView) findViewById(R.id.privacy_tooltip);
		

		legalMsg = (EditText) findViewById(R.id.legal_msg);
		signatureMsg = (EditText) findViewById(R.id.signature_msg);
		
		helpReplayMsg = (EditText) findViewById(R.id.help_replay_msg);
		helpReplayKeywords = (EditText) findViewById(R.id.help_replay_keywords);
		
		privacyMsg = (EditText) findViewById(R.id.privacy_msg);
		privacyLink = (EditText) findViewById(R.id.privacy_link);
		
		optOutTitle = (TextView) findViewById(R.id.opt_out_title);
		optOutReplayTitle = (TextView) findViewById(R.id.opt_out_replay_title);
		optInTitle = (TextView) findViewById(R.id.opt_in_title);
		legalTitle = (TextView) findViewById(R.id.legal_title);
		signatureTitle = (TextView) findViewById(R.id.signature_title);
		helpReplayTitle = (TextView) findViewById(R.id.help_replay_title);
		privacyTitle = (TextView) findViewById(R.id.privacy_title);
		
		expandOptOut = (ImageView) findViewById(R.id.expand_opt_out_settings);
		expandOptOutReplay = (ImageView) findViewById(R.id.expand_opt_out_replay_settings);
		expandOptIn = (ImageView) findViewById(R.id.expand_opt_in_settings);
		expandLegal = (ImageView) findViewById(R.id.expand_legal_settings);
		expandSignature = (ImageView) findViewById(R.id.expand_signature_settings);
		expandHelpReplay = (ImageView) findViewById(R.id.expand_help_replay_settings);
		expandPrivacy = (ImageView) findViewById(R.id.expand_privacy_settings);
		
		optOutSettings = findViewById(R.id.opt_out_settings);
		optOutReplaySettings = findViewById(R.id.opt_out_replay_settings);
		optInSettings = findViewById(R.id.opt_in_settings);
		legalSettings = findViewById(R.id.legal_settings);
		signatureSettings = findViewById(R.id.signature_settings);
		helpReplaySettings = findViewById(R.id.help_replay_settings);
		privacySettings = findViewById(R.id.privacy_settings);
		
		saveButton = (Button) findViewById(R.id.btn_save);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		restoreButton = (Button) findViewById(R.id.btn_restore);
		validateButton = (Button) findViewById(R.id.btn_validate);
		
		// Order matters: bindListeners creates the toggles that expandSection uses, and all fields
		// must be found before populateSubscription fills them.
		bindListeners();
		populateSubscription();
		if(openType>-1)
			expandSection(openType);
		
		return true;
	}

	
	/**
	 * Writes the legal row (type 4) with the default resource text to the table immediately, then
	 * shows the same text. Unsaved edits in the other sections stay only on screen.
	 */
	protected void restoreDefaultLegal() {
		if(DebugLog.DEBUG) DebugLog.e(TAG, "restoreDefaultLegal");
		final Resources resources = getResources();
		final int default_code = R.string.legal_msg_default;
		final String text = resources.getString(default_code);
		
		dbHelper.getSubscriptionTable().saveField(new StatusFieldReader(4, -1, text));
		// setText with a resource id displays that string, the same one saved above.
		legalMsg.setText(default_code);
	}

	/**
	 * Builds one row per section in type order 1 to 7. Keyword sections use the four-argument
	 * constructor with keywords before the message, and the others pass only the message. All
	 * seven go to the table in one saveFields call before the screen closes, so an empty field is
	 * saved as an empty string rather than skipped.
	 */
	protected void saveSubscription() {
		if(DebugLog.DEBUG) DebugLog.e(TAG, "save");
		final ArrayList<StatusFieldReader> fields = new ArrayList<StatusFieldReader>();
		
		//opt_out_msg
		StatusFieldReader field = new StatusFieldReader(1, -1, optOutMsg.getText().toString());
		fields.add(field);
		
		// opt out replay message
		field = new StatusFieldReader(2, -1, optOutReplayKeywords.getText().toString(), optOutReplayMsg.getText().toString());
		fields.add(field);
		
		
		//opt_in_msg
		field = new StatusFieldReader(3, -1, optInKeywords.getText().toString(), optInMsg.getText().toString());
		fields.add(field);
		
		//legalMsg
		field = new StatusFieldReader(4, -1, legalMsg.getText().toString());
		fields.add(field);
		
		//signatureMsg
		field = new StatusFieldReader(5, -1, signatureMsg.getText().toString());
		fields.add(field);
		
		// help replay message
		field = new StatusFieldReader(6, -1, helpReplayKeywords.getText().toString(), helpReplayMsg.getText().toString());
		fields.add(field);
		
		// privacy_msg
		field = new StatusFieldReader(7, -1, privacyLink.getText().toString(), privacyMsg.getText().toString());
		fields.add(field);
		
		dbHelper.getSubscriptionTable().saveFields(fields);
		finish();
	}
	
	protected void validateLink() {
		if(DebugLog.DEBUG) DebugLog.e(TAG, "validateLink");
        final String link = privacyLink.getText().toString();
        if(TextUtils.isEmpty(link)) {
        	showErrorDialog(52, R.string.error, R.string.empty_pp_link);
        } else if(!link.startsWith("http://") && !link.startsWith("https://")) {
        	showErrorDialog(53, R.string.error, R.string.wrong_pp_link);
        	privacyLink.setText(R.string.link_start);
        } else {
        	// Only the scheme prefix was checked above. The rest of the text is parsed as is and
        	// handed to an ACTION_VIEW intent.
        	final Intent chooser = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
        	startActivity(chooser);
        }
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
