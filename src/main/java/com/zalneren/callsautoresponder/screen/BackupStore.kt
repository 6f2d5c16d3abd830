/*
 * Runs one backup upload per button press and reports how it ended. The button calls
 * getResultsFromApi. When onCredentialReady is invoked, the credential goes to
 * BackupRestoreViewModel and storeBackup starts, with the spinner shown and the button disabled.
 * onStoreState, fed by the view model's storeState LiveData, undoes both and reports the outcome.
 * On an auth error it launches the exception's recovery intent through apiResultLauncher instead
 * of showing a message.
 */
package com.zalneren.callsautoresponder.screen

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import app.binding.BackupStoreBinding
import app.viewmodel.BackupStoreDataEvent
import app.viewmodel.BackupStoreStatus
import com.google.android.material.snackbar.Snackbar
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.animation.AnimationHelper
import com.zalneren.callsautoresponder.app.viewmodel.BackupRestoreViewModel
import com.zalneren.keywordmarketingautoresponder.R
import logging.Logger

/**
 * Stores a backup of the app's data in the Google Drive app-data folder of the chosen account (opened from the
 * promo dialog's backup button); BackupRestore finds and restores it.
 */
class BackupStore : BackupBaseActivity() {

    /**
     * Created lazily with the application's factory on first access, which is the storeState
     * observer in onCreate; it outlives rotation, so an upload running during recreation still
     * reports to the new activity.
     */
    private val viewModel: BackupRestoreViewModel by viewModels {
        BackupRestoreViewModel.createFactory(application as CallsAutoresponderApplication)
    }
    private lateinit var binding: BackupStoreBinding

    override fun getAccountScopes(): Array<String> = getDefaultScopes()

    override fun onCredentialReady(credential: GoogleAccountCredential?) {
        Logger.info(TAG, "onCredentialReady credential=$credential")
        // The credential may be null and is passed on unchanged.
        viewModel.setCredential(credential)
        AnimationHelper.show(binding.uploading)
        // Stays disabled until onStoreState re-enables it, so a second press cannot start another
        // upload meanwhile.
        binding.btnBackup.isEnabled = false
        viewModel.storeBackup()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BackupStoreBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.backup_store_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The spinner stays hidden until an upload starts.
        AnimationHelper.hide(binding.uploading)
        binding.btnBackup.setOnClickListener { getResultsFromApi() }
        viewModel.storeState.observe(this) { onStoreState(it) }
    }

    private fun onStoreState(event: BackupStoreDataEvent) {
        Logger.info(TAG, "onStoreState ${event.itemState}")
        // Every outcome, AUTH_IO_ERROR included, ends the busy state before anything else.
        AnimationHelper.hide(binding.uploading)
        binding.btnBackup.isEnabled = true
        when (event.itemState) {
            BackupStoreStatus.BACKUP_STORED -> showSnackbar(R.string.backup_stored)
            BackupStoreStatus.ERROR -> showSnackbar(R.string.backup_general_error)
            // No message here; if the exception or its intent is null nothing more happens, and
            // the user can press the button again.
            BackupStoreStatus.AUTH_IO_ERROR -> event.authIOException?.intent?.let { apiResultLauncher.launch(it) }
        }
    }

    private fun showSnackbar(messageId: Int) {
        // Anchored to the window's content view, so it needs no view of its own in the layout.
        Snackbar.make(findViewById<View>(android.R.id.content), messageId, Snackbar.LENGTH_LONG).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val TAG = "BackupStore"
    }
}
