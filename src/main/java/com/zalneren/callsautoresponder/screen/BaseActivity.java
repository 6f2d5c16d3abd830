/*
 * Base class for the app's screens. onCreate sets up shared helpers and the saved app language. It
 * then calls the subclass's initContent and, only when that returns true, shows at most one
 * pending debug-mode warning. The lifecycle hooks keep a progress dialog alive across stop and
 * start, close a tooltip on pause and show a queued snackbar on resume. Toolbar setup can wire
 * delete-mode buttons that keep a list of selected ids and call the subclass hooks getAllIds,
 * canDeleteSelected, refreshSelectionState and onDeleteModeChanged. It also handles permission
 * request code 10 and the Firebase sign-in result for request code 101, counting sign-in failures
 * in preferences.
 */
package com.zalneren.callsautoresponder.screen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import animation.AnalyticsLogger;
import animation.ExportUiState;
import animation.TooltipPopup;
import app.dialogs.AlertDialogFragment;
import dialogs.ProgressDialogFragment;
import app.listeners.DialogClickListener;
import logging.Logger;
import com.zalneren.callsautoresponder.data.SettingsHandler;

import com.firebase.ui.auth.IdpResponse;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.keywordmarketingautoresponder.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements DialogClickListener {
	
	private static final String TAG = "BaseActivity";
	
	/**
	 * Set in onStop whenever a progress dialog exists and cleared by dismissProgress; onStart
	 * shows the dialog again only while this is true.
	 */
	private boolean progressDialogShown = false;
	protected boolean initialized;
	protected Context context;
	protected AppCompatActivity activity;
	protected AnalyticsLogger appHelper;
	
	protected InputMethodManager inputMethodManager;
	protected Handler handler;
	protected SettingsHandler preferences;
	protected int counter = 0;
	
	protected View rootView;
	protected PopupWindow popupWindow;
	protected ProgressDialogFragment progressDialog;
	protected androidx.appcompat.app.ActionBar actionBar;
	
	/**
	 * Reads the stored failure count, adds one and saves it. Once the count reaches 3 the
	 * user_login flag is also set, so a stored count of 2 becomes 3 and marks the user as logged
	 * in even though this attempt failed.
	 */
	private void recordLoginError() {
		int loginErr = preferences.getInt("fierbase_login_error_count", 0);
		loginErr++;
		if (loginErr >= 3) {
			markUserLoggedIn();
		}
		preferences.saveInt("fierbase_login_error_count", loginErr, true);
	}
	
	private void markUserLoggedIn() {
		preferences.saveBoolean("user_login", true, true);
	}
	
	/**
	 * Subclasses build their UI here; it runs after the helpers and language are set. Returning
	 * false skips the debug-dialog checks in onCreate.
	 */
	protected abstract boolean initContent(Bundle savedInstanceState);
	
	/**
	 * Called 200 ms after every permission in request code 10 is granted.
	 */
	protected void onPermissionsGranted() {
	}
	
	protected void onDeleteModeChanged(boolean isOn) {
	}
	
	/**
	 * Asked by the delete button only when ids are selected. True clears the selection and leaves
	 * delete mode; false keeps both.
	 */
	protected boolean canDeleteSelected() {
		return true;
	}
	
	/**
	 * Called after each change to the selection or to delete mode, so subclasses can redraw.
	 */
	protected void refreshSelectionState() {
	}
	
	private void initToolBarDefault(int titleRes, String title, boolean homeAsUp, boolean withDelButtons) {
		initToolBar(titleRes, title, homeAsUp, withDelButtons, true);
	}
	
	private void showSnackbar(String showText, int length) {
		Snackbar.make(findViewById(android.R.id.content), showText, length).show();
	}
	
	/**
	 * Static entry point used by the delayed Runnable posted in onResume.
	 */
	static void showSnackbarDelayed(BaseActivity ctx, String showText, int length) {
		ctx.showSnackbar(showText, length);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		context = this;
		initialized = true;
Logger.info(TAG, "onCreate " + getClass().getSimpleName());
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Created on the thread running onCreate, so the runnables posted in onResume run on that
		// thread.
		handler = new Handler();
		preferences = SettingsHandler.getInstance(context);
		appHelper = new AnalyticsLogger(context);

		String appLng = CallsAutoresponderApplication.getApplicationLanguage();
		Logger.debug(TAG, "onCreate applicationLanguage=" + appLng);
		if (!TextUtils.isEmpty(appLng)) {
			ExportUiState.setLanguage(this, appLng);
		}
		if (initContent(savedInstanceState)) {
			Logger.debug(TAG, "onCreate SHOW_DEBUG_LOG_TIME_DLG=" + preferences.getBoolean("show_long_debug_dialog", false));
			// Only one of the two debug dialogs is shown per create, and each flag is cleared once
			// its dialog is shown, so each appears a single time. Both use dialog id 34, which
			// doPositiveClick treats as turning debug off. The first dialog offers only a close
			// button.
			if (preferences.getBoolean("show_debug_over_time_dialog", false)) {
				Logger.debug(TAG, "show debug over time dialog");
				AlertDialogFragment.Builder.newInstance(34, R.string.warning, R.string.debug_mode_overtime, R.string.btn_close)
						.setListener(BaseActivity.this)
						.show(getSupportFragmentManager(), "alertdialog");
				preferences.saveBoolean("show_debug_over_time_dialog", false, true);
			} else if(preferences.getBoolean("show_long_debug_dialog", false)) {
				Logger.debug(TAG, "show debug dialog");
				AlertDialogFragment.Builder.newInstanceWithButtons(34, R.string.warning, R.string.debug_mode_time_warning,
						R.string.btn_turn_off, R.string.btn_cancel)
						.setListener(BaseActivity.this)
						.show(getSupportFragmentManager(), "alertdialog");
				preferences.saveBoolean("show_long_debug_dialog", false, true);
			}	
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
Logger.debug(TAG, "onResume Setting Tracker screen name: " + getLocalClassName());
		// Text queued in preferences is shown 5 seconds later. The stored value is blanked right
		// away so the next resume does not show it again.
		final String snackbarString = preferences.getString("show_snackbar_string", null);
		if (!TextUtils.isEmpty(snackbarString)) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					showSnackbarDelayed(BaseActivity.this, snackbarString, Snackbar.LENGTH_SHORT);
				}
			}, 5000);
			preferences.saveString("show_snackbar_string", "", true);
		}
	}
	
	@Override
	protected void onPause() {
		// Closes the tooltip kept by the showTooltip methods before the activity leaves the
		// foreground.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// In delete mode, back only leaves delete mode and keeps the selection; otherwise the
		// screen closes as usual.
		if (deleteMode && !isFinishing()) {
			setDeleteMode(false);
			refreshSelectionState();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
Logger.debug(TAG, "onDestroy this=" + this);
		// Drops view and helper references; appHelper is cleared before its reference is released.
		progressDialog = null;
		inputMethodManager = null;
		handler = null;
		rootView = null;
		selectedIds = null;
		activity = null;
		if (appHelper != null) {
			appHelper.clear();
		}
		appHelper = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home/up finishes the activity, and the item is still passed on to super.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Shows the progress dialog again that onStop dismissed.
		if (progressDialog != null && progressDialogShown) {
			FragmentManager fm = getSupportFragmentManager();
			progressDialog.show(fm, "progressbar_fragment");
		}
	}
	
	@Override
	protected void onStop() {
		// An IllegalStateException from dismiss is ignored, and the flag is set so onStart shows
		// the dialog again.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch(IllegalStateException e) {
				/* ignore */ 
			}
			progressDialogShown = true;
		}
		super.onStop();
	}

	@Override
	public void doPositiveClick(int id, boolean isChecked) {
		Logger.debug(TAG, "doPositiveClick id=" + id);
		switch(id) {
			// Id 34 comes from the debug warnings shown in onCreate; confirming turns debug off
			// and shows a snackbar.
			case 34: {
				StatusHandlerUtils.turnOffDebug(false, this);
				Snackbar.make(findViewById(android.R.id.content), R.string.debug_turned_off, Snackbar.LENGTH_SHORT).show();
				break;
			}
		}
	}

	@Override
	public void doNeutraleClick(int id, boolean isChecked) {
	}

	@Override
	public void doNegativeClick(int id) {
		Logger.debug(TAG, "doNegativeClick id=" + id);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

Logger.debug(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
		// Result code -11 is checked before the request code, so any request returning it takes
		// this branch. A string resource id in "snackbarStr" is shown, and ids of zero or below,
		// including the default -1, are ignored.
		if (resultCode == -11 && data != null) {
			int resId = data.getIntExtra("snackbarStr", -1);
			if (resId > 0) {
				Snackbar.make(findViewById(android.R.id.content), resId, Snackbar.LENGTH_SHORT).show();
			}
		} else if (requestCode == 101) {
Logger.debug(TAG, "Firebase Auth result received.");
			IdpResponse response = IdpResponse.fromResultIntent(data);
			if (response == null) {
Logger.debug(TAG, "Firebase Auth response is NULL. Return.");
				recordLoginError();
			} else {
Logger.debug(TAG, "Firebase Auth result =" + response.toString());
				// Success sets the login flag; the stored failure count is left as it is.
				if (resultCode == RESULT_OK) {
					final FirebaseAuth auth = FirebaseAuth.getInstance();
					final FirebaseUser firebaseUser = auth.getCurrentUser();
Logger.debug(TAG, "Firebase Auth User=" + firebaseUser.getDisplayName());
					markUserLoggedIn();
				} else {
Logger.debug(TAG, "Sign in failed.");
					recordLoginError();
				}
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
Logger.debug(TAG, "onRequestPermissionsResult requestCode=" + requestCode);
		switch(requestCode) {
			// Empty grant results (a cancelled request) do nothing. If all permissions are granted
			// the subclass hook runs 200 ms later on a new Handler; otherwise the denial dialog is
			// shown.
			case 10: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0) {
					if (isAllPermissionsGranted(grantResults)) {
						new Handler().postDelayed(
							new Runnable() {
						        public void run() {
									onPermissionsGranted();
						        }
						}, 200);
					} else {
						showPermissionDeniedDialog();
					}
				}
				// Handled request codes return here without reaching super.
				return;
			}
			case 11: {
				int pl = grantResults.length;
				return;
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Checks the whole array and returns true for an empty one; for example {GRANTED, DENIED}
	 * gives false.
	 */
	protected boolean isAllPermissionsGranted(int[] grantResults) {
		boolean granted = true;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
	Logger.info(TAG, "isAllPermissionsGranted " + granted);
		return granted;
	}

	protected void showPermissionDeniedDialog() {
		String stringApp = getString(R.string.app_name);
		// The app name is put into the message by replacing the literal "%s".
		String stringMsg = getString(R.string.no_permissions_for_activate_profile).replace("%s", stringApp);
		AlertDialogFragment.Builder.newInstanceWithMessage(79,
				R.string.error, stringMsg, R.string.btn_close, -1)
				.setListener(this)
				.show(getSupportFragmentManager(), "alertdialog");
	}

	/**
	 * Subclasses return the ids of all items for select-all; null, the default here, makes
	 * select-all do nothing.
	 */
	protected List getAllIds() {
		// Returns the ids of all items; null by default.
		return null;
	}

	/**
	 * Acts only when the mode really changes. deleteButtonsView must already have been found by
	 * initDeleteButtons or hideDeleteButtons.
	 */
	protected void setDeleteMode(boolean isOn) {
if (Logger.debugEnabled) Logger.debug(TAG, "turnDeleteMode isOn=" + isOn);
		if (deleteMode != isOn) {
			deleteMode = isOn;
			deleteButtonsView.setVisibility(isOn ? View.VISIBLE : View.GONE);
			onDeleteModeChanged(isOn);
		}
	}

	/**
	 * Either view may be missing from the layout, so both are null-checked.
	 */
	protected void hideDeleteButtons() {
		deleteButtonsView = findViewById(R.id.delete_buttons_view);
		if (deleteButtonsView != null) {
			deleteButtonsView.setVisibility(View.GONE);
		}
		if (turnDeleteOnButton != null) {
			turnDeleteOnButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs the delete bar, all four buttons and turnDeleteOnButton in the layout; initToolBar
	 * sets turnDeleteOnButton just before calling this. Each call starts a new empty selection.
	 */
	protected void initDeleteButtons() {
		selectedIds = new ArrayList();
		deleteButtonsView = findViewById(R.id.delete_buttons_view);
		deleteButton = (Button) findViewById(R.id.delete_btn);
		cancelButton = (Button) findViewById(R.id.cancel_btn);
		selectAllButton = (Button) findViewById(R.id.select_all_btn);
		unselectAllButton = (Button) findViewById(R.id.unselect_all_btn);
		deleteButtonsView.setVisibility(View.GONE);
		turnDeleteOnButton.setVisibility(View.VISIBLE);
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Logger.debugEnabled) Logger.debug(TAG, "selectAllBtn.onClick");
				List listIds = getAllIds();
				// Adds only ids not yet selected, so repeated presses never duplicate: a selection
				// of [2] with all ids [1,2,3] becomes [2,1,3].
				if (listIds != null && listIds.size() != 0 && selectedIds != null) {
					for (Object id : listIds) {
						if (!selectedIds.contains(id)) {
							selectedIds.add(id);
						}
					}
					refreshSelectionState();
				}
			}
		});
		unselectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Logger.debugEnabled) Logger.debug(TAG, "unselectAllBtn.onClick");
				selectedIds.clear();
				refreshSelectionState();
			}
		});
		turnDeleteOnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Logger.debugEnabled) Logger.debug(TAG, "turnDeleteOnBtn.onClick");
				setDeleteMode(true);
				refreshSelectionState();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Logger.debugEnabled) Logger.debug(TAG, "cancelBtn.onClick");
				selectedIds.clear();
				setDeleteMode(false);
				refreshSelectionState();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Logger.debugEnabled) Logger.debug(TAG, "deleteBtn.onClick");
				// With nothing selected the button just leaves delete mode; otherwise
				// canDeleteSelected decides whether the selection is cleared.
				if (selectedIds.isEmpty()) {
					setDeleteMode(false);
				} else if (canDeleteSelected()) {
					selectedIds.clear();
					setDeleteMode(false);
				}
				refreshSelectionState();
			}
		});
	}

	protected void showErrorDialog(int dialogId, int titleRes, int msgRes) {
		AlertDialogFragment.Builder.newInstance(dialogId, titleRes, msgRes, R.string.btn_close)
				.setListener(BaseActivity.this)
				.show(getSupportFragmentManager(), "alertdialog");
	}

	protected void showTooltip(View v, int textRes) {
		// Each new tooltip replaces the stored popup, so onPause closes only the latest one.
		popupWindow = TooltipPopup.Companion.showTooltip(getLayoutInflater(), v, textRes, null);
	}

	protected void showTooltipWithRoot(View v, int textRes, View root) {
		popupWindow = TooltipPopup.Companion.showTooltip(getLayoutInflater(), v, textRes, root);
	}

	protected void showTooltipInLayout(View v, int textRes, View root) {
		popupWindow = TooltipPopup.Companion.showTooltip(getLayoutInflater(), v, textRes, root);
	}

	/** type 0: spinner, 1: horizontal bar; msgRes -1: no message. */
	protected void showProgress(int type, int msgRes) {
		// Any earlier dialog is closed first so only one progress dialog is ever tracked.
		dismissProgress();
		progressDialog = ProgressDialogFragment.newInstance(type, msgRes);
		progressDialog.show(getSupportFragmentManager(), "progressbar_fragment");
	}

	protected void showProgressForJob(int type, int msgRes) {
		showProgress(type, msgRes);
	}

	protected void dismissProgress() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (IllegalStateException e) {
				/* ignore */
			}
			progressDialog = null;
		}
		// Cleared so onStart does not show a dismissed dialog again.
		progressDialogShown = false;
	}

	protected void initToolBarSimple(int titleRes, boolean homeUp, boolean withDeleting) {
		initToolBarDefault(titleRes, null, homeUp, withDeleting);
	}

	/**
	 * Does nothing when the layout has no toolbar. A title resource above 0 sets the title, and a
	 * non-empty title string then overrides it. With home-as-up, the navigation icon is tinted
	 * white.
	 */
	protected void initToolBar(int titleRes, String title, boolean homeAsUp, boolean withDelButton, boolean showDialogs) {
		Logger.debug(TAG, "initToolBar");
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			actionBar = getSupportActionBar();
			if (titleRes > 0) {
				actionBar.setTitle(titleRes);
			}
			if (!TextUtils.isEmpty(title)) {
				actionBar.setTitle(title);
			}
			if (homeAsUp && getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
				Drawable navIcon = toolbar.getNavigationIcon();
				if (navIcon != null) {
					navIcon.setTint(getResources().getColor(R.color.white));
				}
			}
			// Must be looked up before initDeleteButtons, which makes this button visible and sets
			// its listener.
			turnDeleteOnButton = toolbar.findViewById(R.id.turn_delete_on);
			if (withDelButton) {
				initDeleteButtons();
			} else {
				hideDeleteButtons();
			}
			helpSubMenu = getResources().getStringArray(R.array.help_sub_menu);
			helpSubMenuLinks = getResources().getStringArray(R.array.help_sub_menu_links);
			helpTypes = getResources().getStringArray(R.array.help_type);
		}
	}

	/**
	 * Raw list of selected item ids; created by initDeleteButtons and set to null in onDestroy.
	 */
	protected ArrayList selectedIds;
	protected ImageView turnDeleteOnButton;
	protected View deleteButtonsView;
	protected Button deleteButton;
	protected Button cancelButton;
	protected Button selectAllButton;
	protected Button unselectAllButton;
	protected String[] helpSubMenu;
	protected String[] helpSubMenuLinks;
	protected String[] helpTypes;
	/**
	 * Changed only through setDeleteMode, which also switches the delete bar's visibility.
	 */
	protected boolean deleteMode;
	/**
	 * Permission name arrays for subclasses to request; several of them hold the same permissions.
	 */
	protected static String[] permissionsContactsStorage = { Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE };
	protected static String[] permissionsContacts = { Manifest.permission.READ_CONTACTS };
	protected static String[] permissionsContactsRead = { Manifest.permission.READ_CONTACTS };
	protected static String[] permissionsContactsStorageRead = { Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE };
	protected static String[] permissionsContactsOnly = { Manifest.permission.READ_CONTACTS };
	protected static String[] permissionsContactsWrite = { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	protected static String[] permissionsContactsSingle = { Manifest.permission.READ_CONTACTS };

}
