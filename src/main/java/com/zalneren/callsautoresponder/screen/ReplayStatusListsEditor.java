/*
 * Shows, for one status taken from the launching intent, how many contacts are in its emergency
 * list, its personalized list and its block list, and opens a separate editor screen for each.
 * initContent inflates the layout, fills the three counters from the database, then attaches
 * tooltip and button listeners. Every child screen receives the same status id. Whenever one
 * returns, onActivityResult re-reads all three counts so the numbers follow edits made there.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.keywordmarketingautoresponder.R;

import com.zalneren.callsautoresponder.db.AppDatabase;

import logging.DebugLog;

public class ReplayStatusListsEditor extends BaseActivity {
	private final static String TAG = "ReplayStatusListsEditor";
	/**
	 * Database instance from AppDatabase.getInstance, assigned in initContent and read by every
	 * count query, so counts cannot be loaded before it is set.
	 */
	private AppDatabase cache;
	/**
	 * Status whose lists are shown. It is -1 when the intent has no "status_id" extra, and that
	 * value is still passed unchanged to the queries and child screens.
	 */
	private int statusId;
	private View emergencyButton;
	private View personalizedButton;
	private View blockButton;
	private ImageView emergencyTooltip;
	private ImageView personalizedTooltip;
	private ImageView blockTooltip;
	private TextView emergencyCount;
	private TextView personalizedCount;
	private TextView blockCount;
	private Button cancelButton;


	/**
	 * The block count comes from its own table and is keyed only by status, while the two contact
	 * lists also need a list id. It is skipped when the layout has no block counter view.
	 */
	private void showBlockCount() {
		if(blockCount!=null) {
			int count = cache.getBlockListTable().getBlockedCount(statusId);
			if (DebugLog.DEBUG) DebugLog.e(TAG, "initBlockCounter");
			blockCount.setText(String.valueOf(count));
		}
	}
 
	/**
	 * The cancel button and the three list buttons are used without null checks, so the layout
	 * must supply all four.
	 */
	private void bindListeners() {

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(DebugLog.DEBUG) DebugLog.e(TAG, "Click on Cancel");
				finish();
			}
		});

		emergencyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openEmergencyList();
			}
		});
		personalizedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openPersonalizedList();
			}
		});
		blockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openBlockList();
			}
		});
	}

	/**
	 * Contact list id 1 feeds the emergency counter and id 2 the personalized counter, the same
	 * ids the open methods send as list_type. Called again after every child screen returns.
	 */
	private void loadData() {
		if(DebugLog.DEBUG) DebugLog.e(TAG, "initData ");
		showListCount(1, emergencyCount);
		showListCount(2, personalizedCount);
		showBlockCount();
	}

	private void showListCount(int listId, TextView counter) {
		if(DebugLog.DEBUG) DebugLog.e(TAG, "initListCounters " + listId);
		if(counter!=null) {
			int count = cache.getContactListTable().getContactsCount(statusId, listId);
			counter.setText(String.valueOf(count));
		}
	}
	
	/**
	 * Each tooltip icon is optional in the layout. All three anchor their popup to the view
	 * R.id.rlc, which is looked up at click time rather than stored.
	 */
	private void bindTooltips() {
		if(emergencyTooltip!=null) {
			emergencyTooltip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showTooltipWithRoot(emergencyTooltip, R.string.emergency_desc, findViewById(R.id.rlc));
				}
			});
		}
		
		if(personalizedTooltip!=null) {
			personalizedTooltip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showTooltipWithRoot(personalizedTooltip, R.string.personalized_desc, findViewById(R.id.rlc));
				}
			});
		}
		
		if(blockTooltip!=null) {
			blockTooltip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showTooltipWithRoot(blockTooltip, R.string.blocklist_desc, findViewById(R.id.rlc));
				}
			});
		}		
	}
	
	/**
	 * Request codes 4, 2 and 3 are only logged on return; the result handler treats all of them
	 * the same way.
	 */
	private void openBlockList() {
		Intent intent = new Intent(context, BlockList.class);
		intent.putExtra("status_id", statusId);
		startActivityForResult(intent, 4);
	}
	/**
	 * The list_type extras 1 and 2 sent here are the same list ids that showListCount queries for
	 * the emergency and personalized counters.
	 */
	private void openEmergencyList() {
		Intent intent = new Intent(context, EditContactList.class);
		intent.putExtra("status_id", statusId);
		intent.putExtra("list_type", 1);
		startActivityForResult(intent, 2);
	}
	private void openPersonalizedList() {
		Intent intent = new Intent(context, PersonalizedContactList.class);
		intent.putExtra("status_id", statusId);
		intent.putExtra("list_type", 2);
		startActivityForResult(intent, 3);
	}
	

	@Override
	protected boolean initContent(Bundle arguments) {
		if(DebugLog.DEBUG) DebugLog.e(TAG, "initialization");
		cache = AppDatabase.getInstance(context);
		statusId = getIntent().getIntExtra("status_id", -1); 
		// setContentView has to run before the findViewById calls below, or they find no views.
		setContentView(R.layout.replay_status_lists_editor);
		initToolBarSimple(R.string.choose_contacts, true, false);
		emergencyButton = findViewById(R.id.emergency);
		personalizedButton  = findViewById(R.id.personalized);
		blockButton = findViewById(R.id.block);

		emergencyTooltip = (ImageView) findViewById(R.id.emergency_tooltip);
		personalizedTooltip = (ImageView) findViewById(R.id.personalized_tooltip);
		blockTooltip = (ImageView) findViewById(R.id.block_tooltip);

		emergencyCount = (TextView) findViewById(R.id.emergency_count);
		personalizedCount = (TextView) findViewById(R.id.personilized_count);
		blockCount = (TextView) findViewById(R.id.block_count);
		
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		
		loadData();
		bindTooltips();
		bindListeners();
		return true;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (DebugLog.DEBUG) DebugLog.e(TAG, "onActivityResult requestCode "+requestCode+" resultCode "+resultCode);
		// Reloads whatever requestCode or resultCode arrives, so even a cancelled child screen
		// triggers three fresh count queries.
		loadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu m) {
		// Returning false keeps the options menu from being shown on this screen.
		return false;
	}

}
