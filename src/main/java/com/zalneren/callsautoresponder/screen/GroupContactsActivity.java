/*
 * Shows the members of one contacts group and lets the user add, import, export or delete them.
 * The group id, name and account come from the launching intent. An async query over contact Data
 * rows loads the members, sorted by name, into a checkbox list. Adding, importing and exporting
 * run as jobs in AddContactGroupIntentService, which reports back through listener objects held in
 * static calls on that service. Deletion runs in a local AsyncTask. onPause detaches the listener
 * and drops the progress dialog, and onResume attaches a matching listener again based on the
 * service's current job stage.
 */
package com.zalneren.callsautoresponder.screen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalneren.callsautoresponder.service.AddContactGroupIntentService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import listeners.ExportProgressCallback;
import listeners.ImportResultCallback;
import managers.ContactDao;
import dialogs.AddContactTypeDialog;
import app.dialogs.AlertDialogFragment;
import app.ui.CallItem;
import com.zalneren.keywordmarketingautoresponder.R;
import logging.DebugLog;
import common.DataUtils;

public class GroupContactsActivity extends ListSelectedActivity {
	
	/**
	 * Stays -1 when the intent has no "groupId" extra. The value goes into the member query and
	 * into every service and DAO call.
	 */
	private long groupId = -1;
	private String groupName;
	private String groupSourceId;
	private String accountName;
	private String accountType;
	
	/**
	 * Labels for the delete-choice dialog. A choice triggers deletion only if its string equals
	 * one of the three labels below.
	 */
	private String[] deleteTypes;
	private String deleteOneGroupLabel;
	private String deleteAllGroupsLabel;
	private String deleteContactListLabel;
	
	private ActivityQueryHandler queryHandler;
	private ListView contactListView;

	private Button addContactsButton;
	private Button exportContactsButton;
	
	private View topButtonsView;
	private View bottomButtonsView;
	
	private ContactsAdapter contactsAdapter;
	private ContactDao contactDao;
	
	/**
	 * Import results set by ImportResultListener.onFinish and read by buildImportResultMessage.
	 * They stay null until an import finishes, and onDestroy clears them.
	 */
	ArrayList<Integer> badDataIds;
	ArrayList<Integer> duplicateIds;
    ArrayList<Integer> errorIds;
    
    /**
     * Set in ExportProgressListener.onFinish just before the result dialog is posted, and read by
     * that posted runnable.
     */
    private String exportedFilePath;

	@Override
	protected boolean initContent(Bundle savedInstanceState) {
		this.activity = this;
		setContentView(R.layout.contact_list);
		
		Intent intent = getIntent();
		groupId = intent.getLongExtra("groupId", -1);
		groupName = intent.getStringExtra("groupName");
		
		accountName = intent.getStringExtra("accountName");
		accountType = intent.getStringExtra("accountType");
		
		initToolBar(0, groupName, true, true, true);
		
		if (DebugLog.debugEnabled)
			DebugLog.d("GroupContactsActivity", "initialization groupId=" + groupId + " groupName=" + groupName + " groupSourceId=" + groupSourceId);
		
		View bottomButtonsParentView = findViewById(R.id.bottom_buttons);
		addContactsButton = (Button)  findViewById(R.id.adds_btn);
		exportContactsButton = (Button)  findViewById(R.id.add_group);
		topButtonsView = findViewById(R.id.top_buttons);
		bottomButtonsView = findViewById(R.id.bottom_buttons);
		
		// The bottom bar starts hidden. setDeleteMode shows it in delete mode and hides the top
		// bar.
		bottomButtonsParentView.setVisibility(View.GONE);
		
		addContactsButton.setText(R.string.btn_add_contacts);
		exportContactsButton.setText(R.string.btn_export_contacts);
		
		addContactsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAddContactTypeDialog();
			}
		});
		
		exportContactsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exportContacts();				
			}
		});

		deleteTypes = getResources().getStringArray(R.array.delete_contacts_types);
		deleteOneGroupLabel = getResources().getString(R.string.delete_type_from_one_group);
		deleteAllGroupsLabel = getResources().getString(R.string.delete_types_from_all_groups);
		deleteContactListLabel = getResources().getString(R.string.delete_types_from_contact_list);
		
		queryHandler = new ActivityQueryHandler(context, this);
		
		contactListView = (ListView) findViewById(R.id.contact_list);
		// The adapter starts with no cursor. Rows appear only after onCursorLoaded hands it the
		// query result.
		contactsAdapter = new ContactsAdapter(context);
		contactListView.setAdapter(contactsAdapter);
		
		contactDao = ContactDao.getInstance(context);

		contactListView.setOnItemClickListener(new ContactItemClickListener());
		contactListView.setItemsCanFocus(false);
		
		super.initContent(savedInstanceState);
		
		// The query starts last, after contactsAdapter exists, because the loaded cursor is passed
		// to that adapter.
		startContactsQuery();
		
		return true;
	}
	
	@Override
	protected void onCursorLoaded() {
		// changeCursor also closes the previous cursor, so each reload replaces the old result
		// instead of leaking it.
		contactsAdapter.changeCursor(getCursor());
	}

	protected void onFinishDeleting() {
		// The work runs through runOnUiThread, so any thread can call this. Selection is cleared
		// before the reload so that re-bound rows show no checks.
		runOnUiThread(new Runnable() {
			public void run() {
				if(DebugLog.debugEnabled)
					DebugLog.d("GroupContactsActivity", "onFinishDeleting");

				selectedIds.clear();
	            refreshSelectionState();
	            
	            reloadContacts();
	            
	            dismissProgress();
			}
		});
	}
	
	@Override
	protected void setDeleteMode(boolean isDeleteMode) {
		super.setDeleteMode(isDeleteMode);
		if(isDeleteMode) {
			topButtonsView.setVisibility(View.GONE);
			bottomButtonsView.setVisibility(View.VISIBLE);
		} else {
			topButtonsView.setVisibility(View.VISIBLE);
			bottomButtonsView.setVisibility(View.GONE);
		}
	}

	private void exportContacts() {
		if (DebugLog.debugEnabled)
			DebugLog.d("GroupContactsActivity", "exportContacts groupId=" + groupId + " groupName=" + groupName);
		
			// Listener type 20 makes onFinish show the export result dialog with the written file
			// path.
			AddContactGroupIntentService.exportGroupContacts(context, groupId, groupName, accountName, accountType);
			AddContactGroupIntentService.setUiProgressListener(new ExportProgressListener(20));
			showProgress(1, R.string.adding_contacts_to_group_process);
	}
	
	@Override
	protected boolean canDeleteSelected() {
		// Show Dialog With Type.
		showDeleteTypeDialog();
		
		// The real deletion starts from the choice made in showDeleteTypeDialog, not here. This
		// method always returns false.
		return false;
	}
	
	@Override
	protected ArrayList<Long> getAllIds() {
		return contactDao.queryGroupContactIds(groupId);
	}

	protected void reloadContacts() {
		startContactsQuery();
	}

	@Override
	protected void onItemChecked(int position, boolean isChecked) {
		if (DebugLog.debugEnabled)
			DebugLog.d("GroupContactsActivity", "checkDeleteItem position=" + position + " isChecked=" + isChecked);
		
		// getItemId returns the row's CONTACT_ID, or -1 if the cursor can't be read at that
		// position. Such rows are ignored.
		long itemId = contactsAdapter.getItemId(position);
		if (itemId < 0) {
			if (DebugLog.debugEnabled)
				DebugLog.d("GroupContactsActivity", "checkDeleteItem null item");
			return;
		}
		
		if (DebugLog.debugEnabled)
			DebugLog.d("GroupContactsActivity", "checkDeleteItem isChecked=" + isChecked + " position=" + position + " itemId=" + itemId);
		
		if (isChecked) {
			// The contains check keeps each contact id at most once in selectedIds. Unchecking
			// removes the id if it is present.
			if (!selectedIds.contains(itemId)) {
				selectedIds.add(Long.valueOf(itemId));
			}
		} else {
			selectedIds.remove(Long.valueOf(itemId));
		}
	}
	
	private void startContactsQuery() {
		// Selects group-membership Data rows whose DATA1 equals groupId, counting only visible
		// groups. For groupId=7 the clause starts "data1=7 AND mimetype='...'". Rows are sorted by
		// upper-cased display name with localized collation, so case doesn't affect order.
		String selectSQL = Data.DATA1 + "=" + groupId + " AND " + Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "'" + " AND " + GroupMembership.IN_VISIBLE_GROUP + "=1";
		
		// Column order matters: bindView reads index 1 as the name, and bindView and getItemId
		// read index 2 as the contact id.
		String [] projection = {GroupMembership._ID,
				Data.DISPLAY_NAME,
				Data.CONTACT_ID};
		queryHandler.startQuery(1, null, Data.CONTENT_URI, projection,
				selectSQL, null, "Upper(" + Data.DISPLAY_NAME + ") COLLATE LOCALIZED ASC");
	}
	
	private void showAddContactTypeDialog() {
		AddContactTypeDialog m = new AddContactTypeDialog(this, accountName, accountType, groupId);
		m.show(getSupportFragmentManager(), "chooseaddcontacttypedialog");
	}

	private void showDeleteTypeDialog(){
		
		if(DebugLog.debugEnabled)
			DebugLog.d("GroupContactsActivity", "showChooseDeleteTypeDialog");
		
		AlertDialog.Builder menu = new AlertDialog.Builder(this);
		menu.setItems(deleteTypes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Progress is shown before the task starts. The task's onPostExecute dismisses it
				// on both success and failure while the activity is alive.
				showProgress(0, -1);
				String selectedDeleteType = deleteTypes[item];
				// Choices are matched by label text rather than by index into deleteTypes.
				if(selectedDeleteType.equals(deleteOneGroupLabel)) {
					new DeleteContactsTask((GroupContactsActivity) activity).execute(DeleteContactsTask.DELETE_FROM_ONE_GROUP);						
				} else if(selectedDeleteType.equals(deleteAllGroupsLabel)) {
					new DeleteContactsTask((GroupContactsActivity) activity).execute(DeleteContactsTask.DELETE_FROM_ALL_GROUPS);
				} else if(selectedDeleteType.equals(deleteContactListLabel)) {
					new DeleteContactsTask((GroupContactsActivity) activity).execute(DeleteContactsTask.DELETE_FROM_CONTACTS);
				}
			}
		});
		AlertDialog alert = menu.create();
		alert.show();
		
	}

	private StringBuilder buildImportResultMessage() {
		
		// Builds up to four sections in order: imported count, bad-data ids, duplicate ids and
		// error ids. Each section's template has "%s" replaced. For example, importedCount=5 and
		// badDataIds=[3,8] give the OK template with "5", then the bad-data template with "3,8". A
		// zero count, null list or empty list adds nothing, so the message can be empty.
		StringBuilder sbResultMsg = new StringBuilder();
		StringBuilder sbItemIds = new StringBuilder();
		
        if(importedCount > 0) {
        	String msgTemplate = getString(R.string.import_file_result_msg_ok);
        	sbResultMsg.append(msgTemplate.replace("%s", String.valueOf(importedCount)));
        }
        if(badDataIds!= null && badDataIds.size() > 0){
        	String msgTemplate = getString(R.string.import_file_result_msg_bad_data);
        	for(int i=0; i < badDataIds.size(); i++) {
        		sbItemIds.append(badDataIds.get(i));
        		// A comma goes between ids but not after the last one.
        		if(i < badDataIds.size() - 1) {
        			sbItemIds.append(",");
        		}
        	}
        	sbResultMsg.append(msgTemplate.replace("%s", sbItemIds.toString()));
        	// sbItemIds is reset after each section so ids don't carry over into the next
        	// template.
        	sbItemIds.delete(0, sbItemIds.length());
        }
        if(duplicateIds!= null && duplicateIds.size() > 0){
        	String msgTemplate = getString(R.string.import_file_result_msg_duplicate);
        	for(int i=0; i < duplicateIds.size(); i++) {
        		sbItemIds.append(duplicateIds.get(i));
        		if(i < duplicateIds.size() - 1) {
        			sbItemIds.append(",");
        		}
        	}
        	sbResultMsg.append(msgTemplate.replace("%s", sbItemIds.toString()));
        	sbItemIds.delete(0, sbItemIds.length());
        }
        if(errorIds!= null && errorIds.size() > 0){
        	String msgTemplate = getString(R.string.import_file_result_msg_error);
        	for(int i=0; i < errorIds.size(); i++) {
        		sbItemIds.append(errorIds.get(i));
        		if(i < errorIds.size() - 1){
        			sbItemIds.append(",");
        		}
        	}
        	sbResultMsg.append(msgTemplate.replace("%s", sbItemIds.toString()));
        	sbItemIds.delete(0, sbItemIds.length());
        }
        
        if(DebugLog.debugEnabled)
        	DebugLog.d("GroupContactsActivity", "import result message : " + sbResultMsg);
        
        return sbResultMsg;
	}
	
	/**
	 * Set by ImportResultListener.onFinish together with the three id lists.
	 */
	int importedCount = 0;
    private void showImportResultDialog(){

        StringBuilder sbResultMsg = buildImportResultMessage();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.import_file_result_title);
        builder.setMessage(sbResultMsg.toString());
        builder.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
        	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(dialog != null) {
					dialog.cancel();
				}
			}
		});
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		if(DebugLog.debugEnabled) DebugLog.d("GroupContactsActivity", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
		
		// Only RESULT_OK is handled. Any other result goes straight to reloadContacts.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == 1) {
				// new contact created successfully
				if(DebugLog.debugEnabled)
					DebugLog.d("GroupContactsActivity", "Contact added sucessfully");
			} else if (requestCode == 2) {
				
				// Request 2 carries the picked contact ids as a string array. Listener type 10
				// reloads on finish but shows no export dialog. The early return skips the reload
				// below, because that listener's onFinish reloads the list.
				String[] selectedContacts = data.getStringArrayExtra("contactsIds");

				AddContactGroupIntentService.addContactsToGroup(context, groupId,
						groupName, accountName, accountType, selectedContacts);
				AddContactGroupIntentService.setUiProgressListener(new ExportProgressListener(10));
				showProgressForJob(1, R.string.adding_contacts_to_group_process);
				return;
			} else if (requestCode == 3) {
				
				Uri fileUri = data.getData();

				if(DebugLog.debugEnabled)
					DebugLog.d("GroupContactsActivity", "REQUEST_CODE_IMPORT_CONTACT fileUri=" + fileUri.toString());

				// Only an exact "csv" extension starts an import. Any other extension, including
				// "CSV", shows error dialog 26.
				String extension = DataUtils.getFileExtension(context, fileUri);
				if("csv".equals(extension)) {
					
					if(DebugLog.debugEnabled)
						DebugLog.d("GroupContactsActivity", "fileUri=" + fileUri);

					AddContactGroupIntentService.importContactsToGroup(context, accountName, accountType, groupId,
							groupName, fileUri);
					AddContactGroupIntentService.setUiProcessListener(new ImportResultListener());
					showProgressForJob(0, R.string.adding_contacts_to_group_process);
				} else {
					showErrorDialog(26, R.string.error, R.string.err_wrong_file_type);
				}
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
		// Runs for every result except request 2, so the list reflects contacts created or changed
		// elsewhere.
		reloadContacts();
	}
	
	@Override
	protected void onDestroy() {
		// Nulling activity makes the listeners' activity == null checks drop any service callbacks
		// that arrive after destruction.
		activity = null;
		badDataIds = null;
		duplicateIds = null;
		errorIds = null;		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		if (DebugLog.debugEnabled)
			DebugLog.d("GroupContactsActivity", "onPause");
		// The listener is removed only while a progress dialog exists. onResume attaches a new one
		// from the job stage.
		if(progressDialog != null) {
			AddContactGroupIntentService.removeUiProgressListener();
			progressDialog.dismiss();
			progressDialog = null;			
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		

		// Stage 1 is logged as "no background process", so its notification is cancelled. Stages
		// 4, 6 and 5 get the same listener setup as adding contacts (type 10), exporting (type 20)
		// and importing, in that order.
		int prType = AddContactGroupIntentService.getJobStage();
		if(DebugLog.debugEnabled)
			DebugLog.d("GroupContactsActivity", "onResume processType=" + prType);

		if(prType == 1) {
			AddContactGroupIntentService.cancelNotification(context);
			if(DebugLog.debugEnabled)
				DebugLog.d("GroupContactsActivity", "No background process. Remove notification.");
		} else if(prType == 4) {
			AddContactGroupIntentService.setUiProgressListener(new ExportProgressListener(10));
			showProgress(1, R.string.adding_contacts_to_group_process);
		} else if(prType == 6) {
			AddContactGroupIntentService.setUiProgressListener(new ExportProgressListener(20));
			showProgress(1, R.string.adding_contacts_to_group_process);
		} else if(prType == 5) {
			AddContactGroupIntentService.setUiProcessListener(new ImportResultListener());
			showProgress(0, R.string.please_wait_title);
		}
	}

    @Override
    protected void onItemClicked(CallItem item) {

        // Row taps open the contact through ContactItemClickListener. This override only logs.
        if (DebugLog.debugEnabled)
            DebugLog.d("GroupContactsActivity", "onListItemClick selectedItemId=" + selectedId);
    }


	/**
	 * Holds the activity only weakly, so a running delete doesn't keep a finished screen in
	 * memory. It expects one Integer: one of the three DELETE_ constants.
	 */
	class DeleteContactsTask extends AsyncTask<Integer, Void, Boolean> {

		private final WeakReference<GroupContactsActivity> activityRef;

		public static final int DELETE_FROM_ONE_GROUP = 1;
		public static final int DELETE_FROM_ALL_GROUPS = 2;
		public static final int DELETE_FROM_CONTACTS = 3;

        public DeleteContactsTask(GroupContactsActivity activity) {
            this.activityRef = new WeakReference<GroupContactsActivity>(activity);
        }

		@Override
		protected Boolean doInBackground(Integer... params) {
			if (DebugLog.debugEnabled)
				DebugLog.d("DeleteContactsAsyncTask", "doInBackground");

			GroupContactsActivity activity = activityRef.get();
            // If the screen is gone or finishing, nothing is deleted and the result is false.
            if (activity == null || activity.isFinishing()) {
               return false;
            }
			
			boolean result = false;

			// Anything other than exactly one parameter, or an unknown type, leaves the result
			// false.
			if (params != null && params.length == 1) {
				int deleteType = params[0];
				switch(deleteType) {
				case DELETE_FROM_ONE_GROUP:
					// The activity's groupId and selectedIds are read on the background thread.
					// selectedIds is cleared only later, in onFinishDeleting.
					result =  activity.contactDao.deleteFromGroup(activity.groupId, activity.selectedIds);
					break;
				case DELETE_FROM_ALL_GROUPS:
					result =  activity.contactDao.deleteFromAllGroups(activity.selectedIds);
					break;
				case DELETE_FROM_CONTACTS:
					result =  activity.contactDao.deleteContacts(activity.selectedIds);
					break;
				}
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {

			if (DebugLog.debugEnabled)
				DebugLog.d("DeleteContactsAsyncTask", "onPostExecute result=" + result);
			
			if (isCancelled() == false) {
                // On success, onFinishDeleting clears the selection, reloads and dismisses
                // progress. On failure, progress is only dismissed and the selection is kept.
                if(result){
                    GroupContactsActivity activity = activityRef.get();
                    if (activity == null || activity.isFinishing()) {return;}
                    activity.onFinishDeleting();
                } else {
                    GroupContactsActivity activity = activityRef.get();
                    if (activity == null || activity.isFinishing()) {return;}
                    activity.dismissProgress();
                }
            }
		}
	}
	
	/**
	 * Binds member rows from the membership cursor. It is built with no cursor and no
	 * auto-requery, so data arrives only through changeCursor.
	 */
	private class ContactsAdapter extends CursorAdapter {
		
		LayoutInflater inflater;
		
		ContactsAdapter(Context context){
			super(context, null, false);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
            final int position = cursor.getPosition();
			ContactViewHolder holder = (ContactViewHolder) view.getTag();
			String displayName = cursor.getString(1);

			holder.nameView.setText(displayName);
			
			// The checkbox state is set only when bindItemSelection returns true. A row is checked
			// if its contact id (column 2) is in selectedIds.
			if(bindItemSelection(position, holder)) {
				long contactId = cursor.getLong(2);
				boolean checked = selectedIds.contains(contactId);

				holder.checkBox.setChecked(checked);
			}
		}

		@Override
		public long getItemId(int position){
			
			// Any exception, including a null cursor or an out-of-range position that makes
			// getLong fail, is logged and turned into -1.
			try {
				Cursor c = getCursor();
				c.moveToPosition(position);

				return c.getLong(2);
				
			} catch (Exception e) { 
				
				if (DebugLog.debugEnabled)
					DebugLog.w("GroupContactsActivity", e.getMessage());
				return -1;
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// The holder caches the row's views so bindView can skip findViewById on recycled
			// rows.
			View view = inflater.inflate(R.layout.simple_deleted_list_item, parent,false);
			
			ContactViewHolder holder = new ContactViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.text);
			holder.checkBox = (CheckBox) view.findViewById(R.id.delete_id);
			holder.delimiter = view.findViewById(R.id.checkbox_delim);
			
			view.setTag(holder);
			
			return view;
		}
		
	}
	
	/**
	 * Adds the name view to the checkbox and delimiter fields that newView also fills.
	 */
	protected class ContactViewHolder extends CheckBoxRowHolder {
		TextView nameView;
		
	}

	protected class ContactItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			if(DebugLog.debugEnabled)
				DebugLog.d("GroupContactsActivity", "onItemClick position=" + position);
			
			long contactId = contactsAdapter.getItemId(position);
			try {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens the contact by id in the system viewer. For example, contact id 42 gives
				// Contacts.CONTENT_URI with "/42" appended.
				intent.setData(Uri.withAppendedPath(Contacts.CONTENT_URI,String.valueOf(contactId)));
				context.startActivity(intent);
				
			} catch (ActivityNotFoundException e) {
				// If no app can show a contact, the tap is only logged.
				if(DebugLog.debugEnabled)
					DebugLog.e("GroupContactsActivity", "onItemClick ActivityNotFoundException=" + e.getMessage(), e);
			}
		}
		
	}
	
	/**
	 * Shared by the add-contacts job (type 10) and the export job (type 20). Only type 20 shows a
	 * result dialog.
	 */
	protected class ExportProgressListener implements ExportProgressCallback {
		
		// 20 marks the export of the group's contacts, which shows the result dialog
		private int progressType;
		
		ExportProgressListener(final int progressType) {
			this.progressType = progressType;
		}
		
		@Override
		public void onProgress(final int persent) {
			if(DebugLog.debugEnabled)
				DebugLog.d("CustomProgressListener", "onProgress persent=" + persent);
			
			if (activity == null || activity.isFinishing()) {
                return;
            }

			// progressDialog can be null after onPause, and then progress updates are dropped.
			if(progressDialog != null)
				progressDialog.setProgress(persent);
		}

		@Override
		public void onFinish(final int result, final String filePath) {
			if(DebugLog.debugEnabled)
				DebugLog.d("CustomProgressListener", "onFinish");
			
			if (activity == null || activity.isFinishing()) {
                return;
            }

			// Progress is dismissed and the list reloaded for both job types, before any result
			// dialog is posted.
			dismissProgress();
			reloadContacts();
			
			if(progressType == 20) {

				exportedFilePath = filePath;
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Result 1 shows the success message with the file path put in for "%s".
						// Result 2 shows error dialog 31. Any other result shows nothing.
						if(result == 1) {
							String resultStr = context.getResources().getString(R.string.export_contacts_sucessfully).replace("%s", exportedFilePath);
							AlertDialogFragment.Builder.newInstanceWithMessage(30, R.string.info_title,
									resultStr, R.string.btn_close, null).setListener(GroupContactsActivity.this).show(getSupportFragmentManager(), "alertdialog");
						} else if(result == 2) {
							showErrorDialog(31, R.string.error, R.string.export_contacts_error);
						}
					}
				});
			}
		}
	}
	
	protected class ImportResultListener implements ImportResultCallback {

		@Override
		public void onError(final int errorCode) {
			if(DebugLog.debugEnabled)
				DebugLog.d("CustomProcessListener", "onError errorCode=" + errorCode);

			if (activity == null || activity.isFinishing()) {
                return;
            }

			// Only error code 1 dismisses progress and shows an error. Other codes are only
			// logged.
			if(errorCode == 1) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissProgress();
						
						showErrorDialog(25,
								R.string.error, R.string.err_file_import_exception);
					}
				});
			}
		}

		@Override
		public void onFinish(final int importedCount, final ArrayList<Integer> badDataIds,
				final ArrayList<Integer> duplicateIds, final ArrayList<Integer> errorIds) {
			if(DebugLog.debugEnabled)
				DebugLog.d("CustomProcessListener", "onFinish");

			if (activity == null || activity.isFinishing()) {
                return;
            }

			// The results are copied into activity fields before the dialog is posted, because
			// showImportResultDialog reads them through buildImportResultMessage.
			GroupContactsActivity.this.importedCount = importedCount;
			GroupContactsActivity.this.badDataIds = badDataIds;
			GroupContactsActivity.this.duplicateIds = duplicateIds;
			GroupContactsActivity.this.errorIds = errorIds;
						
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dismissProgress();
					showImportResultDialog();
					// The list is reloaded after the dialog appears, so newly imported members
					// show up behind it.
					reloadContacts();					
				}
			});

		}
		
	}
	
}
