/*
 * Screen that searches for a backup with a signed-in account credential, shows the backup's date
 * and size, and restores it on request, or lets the user skip to the main screen. onCreate shows
 * the search layout, wires both buttons and observes the view model's backupState. A
 * restore-button press calls the inherited getResultsFromApi, and each credential handed to
 * onCredentialReady either starts a search or, once a usable backup was reported, a restore behind
 * a runtime-permission check. Each BackupRestoreDataEvent then picks the next layout in
 * showBackupDetails.
 */
package com.zalneren.callsautoresponder.screen

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.util.DateTime
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.animation.AnimationHelper
import app.binding.BackupRestoreBinding
import com.zalneren.callsautoresponder.data.SettingsHandler
import app.viewmodel.BackupRestoreDataEvent
import com.zalneren.callsautoresponder.app.viewmodel.BackupRestoreViewModel
import app.viewmodel.BackupResult
import logging.Logger
import com.zalneren.keywordmarketingautoresponder.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.CoroutineContext

/**
 * Acts as its own CoroutineScope, bound to the main dispatcher and to a job made in onCreate.
 */
class BackupRestore : BackupBaseActivity(), CoroutineScope {


    /**
     * Built lazily on first access through the companion factory, so the application must be a
     * CallsAutoresponderApplication.
     */
    private val viewModel: BackupRestoreViewModel by viewModels { createViewModelFactory(this) }
    private lateinit var binding: BackupRestoreBinding
    /**
     * Becomes true only after a BACKUP_FOUND event with a date and a positive size, and is never
     * reset. It switches onCredentialReady from searching to restoring, so the second press of the
     * restore button restores.
     */
    private var restoreBackupFound = false

    /**
     * Made in onCreate; reading coroutineContext before that throws because the field is lateinit.
     */
    private lateinit var job: Job
    /**
     * Stays null if getInstance returns null, in which case skipRestore writes nothing.
     */
    private var prefs: SettingsHandler? = null


    /**
     * Below Android Q the restore also needs WRITE_EXTERNAL_STORAGE; from Q on only READ_CONTACTS
     * is asked for.
     */
    private val requiredPermissions: Array<String>
        get() = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) BackupRestore.permissions else BackupRestore.contactsPermissions

    override fun getAccountScopes(): Array<String> = getDefaultScopes()

    /**
     * The credential is always passed to the view model first, so both the search and the restore
     * use the latest account.
     */
    protected override fun onCredentialReady(credential: GoogleAccountCredential?) {
        Logger.info(BackupRestore.TAG, "onAccountCredentialReady restoreBackupFound=$restoreBackupFound mCredential=$credential")
        viewModel.setCredential(credential)
        if (!restoreBackupFound) {
            showProgressLayout()
            viewModel.searchBackup()
        } else {
            // When a permission is missing the request is launched and this call stops; the
            // restore then resumes from onRequestPermissionsResult.
            if (!requestPermissionsIfNeeded(requiredPermissions)) return
            showRestoreLayout()
            viewModel.restoreBackup()
        }
    }


    /**
     * {@inheritDoc}
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Logger.debug(BackupRestore.TAG, "onRequestPermissionsResult requestCode=" + requestCode)
        // Other request codes go to the base class. If any permission was denied nothing happens
        // and the backup details stay on screen.
        if (requestCode == BackupRestore.REQUEST_SYSTEM_PERMISSIONS) {
            // The emptiness check matters because areAllPermissionsGranted returns true for an
            // empty array, which happens when the request is interrupted.
            if (grantResults.isNotEmpty() && areAllPermissionsGranted(grantResults)) {
                showRestoreLayout()
                viewModel.restoreBackup()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Returns true when every permission is already held, and false when a request dialog was
     * launched for the missing ones.
     */
    private fun requestPermissionsIfNeeded(requestedPermissions: Array<String>): Boolean {
        Logger.debug(BackupRestore.TAG, "isHasPermissions")
        val permissionListToRequest: MutableList<String> = ArrayList()
        for (permission in requestedPermissions) {
            addPermissionIfNeeded(permissionListToRequest, permission)
        }
        if (permissionListToRequest.isNotEmpty()) {
            ActivityCompat.requestPermissions(this@BackupRestore,
                    permissionListToRequest.toTypedArray(), BackupRestore.REQUEST_SYSTEM_PERMISSIONS)
            return false
        }
        return true
    }

    private fun addPermissionIfNeeded(permissionListToRequest: MutableList<String>, permission: String) {
        if (ContextCompat.checkSelfPermission(this@BackupRestore, permission) != PackageManager.PERMISSION_GRANTED) {
            Logger.debug(BackupRestore.TAG, "addRequestPermissionIfNeeded for $permission")
            permissionListToRequest.add(permission)
        }
    }

    /**
     * Checks every result without stopping early; for example [GRANTED, DENIED] gives false.
     */
    private fun areAllPermissionsGranted(grantResults: IntArray): Boolean {
        var allResultGranted = true
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allResultGranted = false
            }
        }
        Logger.info(BackupRestore.TAG, "isAllPermissionsGranted $allResultGranted")
        return allResultGranted
    }


    private fun observeBackupState(event: BackupRestoreDataEvent) {
        showBackupDetails(event)
    }

    private fun setupToolbar() {
        // creating toolbar with title
        setSupportActionBar(binding.toolbar)
        val supportActionBar = supportActionBar
        supportActionBar?.setTitle(resources.getString(R.string.app_name))
    }

    private fun onSkipClick(view: View?) {
        skipRestore()
    }

    private fun onRestoreClick(view: View?) {
        onRestoreButtonClick()
    }

    private fun onRestoreButtonClick() {
        Logger.info(BackupRestore.TAG, "onRestoreButtonClick restoreBackupFound=" + restoreBackupFound)
        getResultsFromApi()
    }

    /**
     * Maps each result to a layout. Only the found-and-usable case arms restoreBackupFound, and
     * the failure cases keep the restore button visible so the user can retry.
     */
    private fun showBackupDetails(event: BackupRestoreDataEvent) {
        Logger.info(BackupRestore.TAG, "showBackupDetails for " + event.itemState.name)
        when (event.itemState) {
            BackupResult.BACKUP_FOUND -> {
                val size = event.backupSize
                // A date plus a size above zero counts as a usable backup. A size of exactly 0
                // means there is nothing to restore, so the restore button is hidden and only
                // Close remains. A null size, or a missing date with a positive size, counts as an
                // error.
                if (event.backupDateTime != null && size != null && size > 0) {
                    restoreBackupFound = true
                    showBackupInfo(event.backupDateTime, size)
                } else if (size != null && size == 0L) {
                    showMessage(R.string.backup_not_found, R.string.btn_close, View.GONE)
                } else {
                    showMessage(R.string.backup_general_error, R.string.btn_skip, View.VISIBLE)
                }
            }
            BackupResult.BACKUP_RESTORED -> {
                // The view model is told the restore finished before the done message is shown.
                viewModel!!.onRestoreFinished()
                showMessage(R.string.backup_done, R.string.btn_ok, View.GONE)
            }
            BackupResult.RESTORE_ERROR -> showMessage(R.string.backup_general_error, R.string.btn_skip, View.VISIBLE)
            BackupResult.AUTH_IO_ERROR -> {
                val exception = event.authIOException
                // Launches the recovery intent carried by the auth exception through the base
                // class launcher. With no exception or intent, the screen stays as it was.
                exception?.intent?.let { apiResultLauncher.launch(it) }
            }
            BackupResult.ERROR -> showMessage(R.string.backup_general_error, R.string.btn_skip, View.VISIBLE)
        }
    }

    private fun showBackupInfo(backupTime: DateTime?, backupSize: Long?) {
        AnimationHelper.show(binding.loadingInfo, binding.restoreButtons)
        AnimationHelper.hide(binding.searchBackup, binding.backupInfo, binding.loading, binding.pleaseWait)
        // The same button read "search" before, and its next press now leads to a restore.
        binding.restoreButton.setText(R.string.btn_restore)
        if (backupTime != null) {
            // Formats the DateTime's millisecond value in the device's default time zone with the
            // day/month/year pattern.
            binding.backupTime.text = BackupRestore.dateFormat.format(backupTime.value)
        }
        if (backupSize != null) {
            val formattedSizeString = """${resources.getString(R.string.backup_size)}"""
            // Replaces the literal %s in the resource text with the raw number, so a size of 2048
            // shows as "2048".
            binding.backupSize.text = formattedSizeString.replace("%s", backupSize.toString())
        }
    }


    private fun showProgressLayout() {
        AnimationHelper.show(binding.pleaseWait)
        AnimationHelper.hide(binding.searchBackup, binding.backupInfo, binding.restoreButtons, binding.loading)
    }

    private fun showSearchLayout() {
        AnimationHelper.show(binding.searchBackup, binding.restoreButtons)
        AnimationHelper.hide(binding.loadingInfo, binding.backupInfo, binding.loading, binding.pleaseWait)
        binding.restoreButton.setText(R.string.btn_search)
    }

    /**
     * Hides the buttons while the restore runs, so no second search or restore can start.
     */
    private fun showRestoreLayout() {
        AnimationHelper.show(binding.loadingInfo, binding.loading)
        AnimationHelper.hide(binding.searchBackup, binding.backupInfo,
                binding.restoreButtons, binding.pleaseWait, binding.restoreButtons)
    }


    /**
     * Records the run status in settings, then opens MainActivity in a cleared new task and
     * finishes, so Back cannot return to this screen.
     */
    private fun skipRestore() {
        Logger.info(BackupRestore.TAG, "skipRestore")
        prefs?.saveInt("run_status", 3, true)
        val mainIntent = Intent(this@BackupRestore, MainActivity::class.java)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(mainIntent)
        finish()
    }

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * The skip button's label changes with each message (close, OK, skip), but it always runs
     * skipRestore. The visibility argument takes View constants such as GONE or VISIBLE.
     */
    fun showMessage(@StringRes messageId: Int, @StringRes buttonTextId: Int, restoreButtonVisibility: Int) {
        AnimationHelper.show(binding.backupInfo, binding.restoreButtons)
        AnimationHelper.hide(binding.searchBackup, binding.pleaseWait, binding.loading, binding.loadingInfo)
        binding.restoreButton.visibility = restoreButtonVisibility
        binding.backupMessage.setText(messageId)
        binding.skipButton.setText(buttonTextId)
    }

    /**
     * The observer is registered before binding is inflated. LiveData delivers events only once
     * the activity is started, so binding is set by the time showBackupDetails runs.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.info(BackupRestore.TAG, "onCreate")
        job = Job()
        prefs = SettingsHandler.getInstance(this@BackupRestore)

        viewModel.backupState.observe(this@BackupRestore, { event -> observeBackupState(event) })
        binding = BackupRestoreBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)
        setupToolbar()
        showSearchLayout()
        binding.skipButton.setOnClickListener { v: View -> onSkipClick(v) }
        binding.restoreButton.setOnClickListener { v: View -> onRestoreClick(v) }
    }

    companion object {
        private const val TAG = "BackupRestore"
        /**
         * Distinguishes this screen's permission request from those that are forwarded to the base
         * class.
         */
        private const val REQUEST_SYSTEM_PERMISSIONS = 24

        /**
         * Uses a fixed US-locale pattern, so digits and separators do not change with the device
         * language.
         */
        private val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US)
        private val permissions = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        private val contactsPermissions = arrayOf(Manifest.permission.READ_CONTACTS)

        private fun createViewModelFactory(activity: BackupRestore): ViewModelProvider.Factory {
            // The cast throws ClassCastException if the app's application class is not
            // CallsAutoresponderApplication.
            return BackupRestoreViewModel.createFactory(activity.application as CallsAutoresponderApplication)
        }
    }
}
