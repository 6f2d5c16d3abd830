/*
 * Screen that collects a first name, last name and mobile number and adds the contact to the group
 * and account named in the launching intent. initContent reads the extras and binds the views.
 * Saving validates the input, then runs an AsyncTask that inserts the contact off the main thread
 * behind a non-cancelable progress dialog. The screen closes once the insert returns. Cancel
 * closes the screen with result code 0.
 */
package com.zalneren.callsautoresponder.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalneren.keywordmarketingautoresponder.R;

import java.lang.ref.WeakReference;

import app.contacts.ContactsHandler;

import logging.Logger;

public class AddContactActivity extends BaseActivity {
    private String accountName;
    private String accountType;
    private EditText firstNameField;
    private EditText lastNameField;
    /**
     * Stays -1 when the intent has no groupId; it is passed to the insert unchanged.
     */
    private long groupId = -1;
    private EditText mobileField;
    private Button saveButton;
    private Button cancelButton2;

    /**
     * The task captures the input values when it is built, so edits made to the fields afterwards
     * do not reach the insert.
     */
    private class SaveContactTask extends AsyncTask {
        private final ProgressDialog progressDialog;
        private WeakReference contextRef = null;
        private WeakReference firstNameRef = null;
        private WeakReference lastNameRef = null;
        private WeakReference mobileRef = null;
        private WeakReference groupIdRef = null;
        private WeakReference accountNameRef = null;
        private WeakReference accountTypeRef = null;
        // Keeps the inputs strongly reachable so the weak references stay set until the insert has run.
        private final Object[] inputs;

        SaveContactTask(Context context, String firstName, String lastName, String mobile, long groupId, String accountName, String accountType) {
            // Built with the activity as its context so it can be shown over this screen.
            this.progressDialog = new ProgressDialog(AddContactActivity.this);
            this.contextRef = new WeakReference(context);
            this.firstNameRef = new WeakReference(firstName);
            this.lastNameRef = new WeakReference(lastName);
            this.mobileRef = new WeakReference(mobile);
            // Boxed once so the same Long is both weakly referenced and held in inputs; a second
            // boxing would leave the weak reference's target free to be collected.
            Long boxedGroupId = Long.valueOf(groupId);
            this.groupIdRef = new WeakReference(boxedGroupId);
            this.inputs = new Object[]{firstName, lastName, mobile, boxedGroupId, accountName, accountType};
            this.accountNameRef = new WeakReference(accountName);
            this.accountTypeRef = new WeakReference(accountType);
        }

        protected Boolean insertContact(Void... params) {
            // Runs on the background thread. Every argument is read back through its weak
            // reference; the context is not in inputs, so only the caller's own references keep it
            // alive.
            return Boolean.valueOf(ContactsHandler.getInstance((Context) this.contextRef.get()).createContactInGroup((String) this.firstNameRef.get(), (String) this.lastNameRef.get(), (String) this.mobileRef.get(), ((Long) this.groupIdRef.get()).longValue(), (String) this.accountNameRef.get(), (String) this.accountTypeRef.get()));
        }

        protected void finishSave(Boolean result) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // The result is dereferenced, which throws on null, but true and false are treated
            // alike: both close the screen.
            result.getClass();
            AddContactActivity.this.finish();
        }

        @Override // android.os.AsyncTask
        protected Object doInBackground(Object[] params) {
            // Receives the empty Void array passed to execute.
            return insertContact((Void[]) params);
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(Object result) {
            finishSave((Boolean) result);
        }

        @Override // android.os.AsyncTask
        protected void onPreExecute() {
            this.progressDialog.setMessage(AddContactActivity.this.getResources().getString(R.string.wait));
            // Non-cancelable so the user cannot dismiss the dialog while the insert is still
            // running.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }

    private void bindListeners() {
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                AddContactActivity.this.saveContact();
            }
        });
        this.cancelButton2.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Result code 0 is Activity.RESULT_CANCELED.
                AddContactActivity.this.setResult(0, new Intent());
                AddContactActivity.this.finish();
            }
        });
    }

    @Override // com.zalneren.callsautoresponder.screen.BaseActivity
    protected boolean initContent(Bundle bundle) {
        Intent intent = getIntent();
        // Missing extras give -1 for the group and null for the account name and type.
        this.groupId = intent.getLongExtra("groupId", -1L);
        this.accountName = intent.getStringExtra("accountName");
        this.accountType = intent.getStringExtra("accountType");
        // The check avoids building the log string when debug logging is off.
        if (Logger.debugEnabled) {
            Logger.d("AddContactActivity", "initialization AddContactActivity groupId=" + this.groupId + " accountName=" + this.accountName);
        }
        setContentView(R.layout.add_contact);
        initToolBarSimple(R.string.add_new_contact, true, false);
        this.firstNameField = (EditText) findViewById(R.id.first_name);
        this.lastNameField = (EditText) findViewById(R.id.last_name);
        this.mobileField = (EditText) findViewById(R.id.mobile_phone);
        this.saveButton = (Button) findViewById(R.id.btn_save);
        this.cancelButton2 = (Button) findViewById(R.id.btn_cancel);
        // Bound only after findViewById, because the listeners use the two buttons.
        bindListeners();
        return true;
    }

    protected void saveContact() {
        String firstName = this.firstNameField.getText().toString();
        String lastName = this.lastNameField.getText().toString();
        String mobile = this.mobileField.getText().toString();
        // Only one of first or last name is required, and the phone is checked only after the name
        // passes, so one error shows at a time. For example, an empty first name, last name "Ann"
        // and an empty mobile show error 46.
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            showErrorDialog(45, R.string.error, R.string.please_input_name);
        } else if (TextUtils.isEmpty(mobile)) {
            showErrorDialog(46, R.string.error, R.string.please_input_phone);
        } else {
            // Uses the activity's context field, not the activity itself, as the context held by
            // the task.
            new SaveContactTask(this.context, firstName, lastName, mobile, this.groupId, this.accountName, this.accountType).execute(new Void[0]);
        }
    }

    @Override // com.zalneren.callsautoresponder.screen.BaseActivity, android.app.Activity
    protected void onPause() {
        super.onPause();
    }

    @Override // com.zalneren.callsautoresponder.screen.BaseActivity, android.app.Activity
    protected void onResume() {
        super.onResume();
    }
}
