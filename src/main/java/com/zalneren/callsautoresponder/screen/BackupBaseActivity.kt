/*
 * Gates a subclass's Google Drive work behind a fixed chain of checks, and hands over a ready
 * GoogleAccountCredential only once every check passes. getResultsFromApi checks, in order, that
 * Play Services is available, that an account is selected and that a network is connected, and
 * stops at the first check that fails. The recovery paths for each step end by calling
 * getResultsFromApi again: the Play Services dialog result, the account picker and a saved account
 * name all do this. The credential is built in onCreate from the subclass's scopes, so none of
 * these methods may run before onCreate.
 */
package com.zalneren.callsautoresponder.screen

import android.Manifest
import android.accounts.AccountManager
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.api.client.util.ExponentialBackOff
import logging.Logger
import permissions.AfterPermissionGranted
import permissions.PermissionHelper
import java.util.Arrays

abstract class BackupBaseActivity : AppCompatActivity(), PermissionHelper.PermissionCallbacks
{
    // Null until onCreate; every use dereferences it with !!, so a call before onCreate throws.
    private var credential: GoogleAccountCredential? = null

    // Registered while the activity is being constructed, because the Activity Result API requires
    // registration before the activity is started.
    private val accountPickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onAccountPicked(this, result)
        }

    // Public so other code can launch an intent through it; a RESULT_OK result re-runs the whole
    // check chain, and any other result is dropped.
    val apiResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onApiResult(this, result)
        }

    // Called when every check in getResultsFromApi passes, and also when the Drive permission
    // request returns, whatever the user chose.
    protected abstract fun onCredentialReady(credential: GoogleAccountCredential?)
    // Read once in onCreate, so the scopes stay fixed in the credential for the life of this
    // activity.
    protected abstract fun getAccountScopes(): Array<String>

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        credential = GoogleAccountCredential.usingOAuth2(
            applicationContext,
            Arrays.asList(*getAccountScopes())
        ).setBackOff(ExponentialBackOff())
    }

    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private fun chooseAccount()
    {
        Logger.log(TAG, "chooseAccount")
        if (PermissionHelper.hasPermissions(this, Manifest.permission.GET_ACCOUNTS))
        {
            // getPreferences is private to each activity class, so each subclass keeps its own
            // saved account name.
            val settings: SharedPreferences = getPreferences(MODE_PRIVATE)
            val accountName = settings.getString(PREF_ACCOUNT_NAME, null)
            Logger.log(TAG, "hasPermissions for accountName=$accountName")
            if (accountName != null)
            {
                // With the account set, the re-entered chain moves past the account check to the
                // network check.
                credential!!.setSelectedAccountName(accountName)
                getResultsFromApi()
            }
            else
            {
                Logger.log(TAG, "Start a dialog from which the user can choose an account")
                // The picker's result arrives in onAccountPicked, which saves the name and
                // re-enters the chain.
                accountPickerLauncher.launch(credential!!.newChooseAccountIntent())
            }
        }
        else
        {
            Logger.log(TAG, "no GET_ACCOUNTS permission")

            // The answer comes back through onRequestPermissionsResult under
            // REQUEST_PERMISSION_GET_ACCOUNTS and is passed on to PermissionHelper.
            PermissionHelper.requestPermissions(
                this,
                "This app needs to access your Google account (via Contacts).",
                REQUEST_PERMISSION_GET_ACCOUNTS,
                Manifest.permission.GET_ACCOUNTS
            )
        }
    }

    // Shows a dialog only for errors the user can resolve; for any other error nothing happens and
    // the chain stops here.
    protected open fun acquirePlayServices()
    {
        Logger.log(TAG, "acquireGooglePlayServices")

        val apiAvailability = GoogleApiAvailability.getInstance()
        val connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this)
        if (apiAvailability.isUserResolvableError(connectionStatusCode))
        {
            showPlayServicesErrorDialog(connectionStatusCode)
        }
    }

    private fun isNetworkAvailable(): Boolean
    {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        // True only when an active network exists and reports itself as connected; the network
        // type does not matter.
        return activeNetwork != null && activeNetwork.isConnected
    }

    fun getResultsFromApi()
    {
        Logger.log(TAG, "getResultsFromApi v2")

        if (!isPlayServicesAvailable())
        {
            acquirePlayServices()
        }
        else if (credential!!.getSelectedAccountName() == null)
        {
            chooseAccount()
        }
        else if (!isNetworkAvailable())
        {
            // Nothing retries from here; the chain waits until getResultsFromApi is called again.
            Logger.log(TAG, "No network connection available.")
        }
        else
        {
            onCredentialReady(credential)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        Logger.log(TAG, "onActivityResult requestCode=$requestCode resultCode=$resultCode")
        when (requestCode)
        {
            // The Play Services error dialog is opened with request code 1002, so its result lands
            // here; a cancelled or failed result ends the chain.
            REQUEST_RETRY_API, REQUEST_GOOGLE_PLAY_SERVICES ->
            {
                if (resultCode == RESULT_OK)
                {
                    getResultsFromApi()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    )
    {
        Logger.log(TAG, "onRequestPermissionsResult requestCode=$requestCode")

        when (requestCode)
        {
            REQUEST_PERMISSION_GET_ACCOUNTS ->
            {
                PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
            }
            PERMISSION_REQUEST_GOOGLE_DRIVE ->
            {
                // The grant results are not checked, so the subclass receives the credential even
                // when the user denied the permission.
                onCredentialReady(credential)
            }
            else ->
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    // Only logs; a grant is not turned back into a getResultsFromApi call here.
    override fun onPermissionsGranted(requestCode: Int, perms: List<String?>)
    {
        Logger.log(TAG, "onPermissionsGranted requestCode=$requestCode")
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String?>)
    {
        Logger.log(TAG, "onPermissionsDenied requestCode=$requestCode")
    }

    protected open fun isPlayServicesAvailable(): Boolean
    {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this)

        // Only SUCCESS counts as available; any other status code, for example one asking for an
        // update, sends the chain to acquirePlayServices.
        val isAvailable = connectionStatusCode == ConnectionResult.SUCCESS
        Logger.log(TAG, "isGooglePlayServicesAvailable isAvailable=$isAvailable")
        return isAvailable
    }

    private fun showPlayServicesErrorDialog(connectionStatusCode: Int)
    {
        Logger.log(TAG, "showGooglePlayServicesAvailabilityErrorDialog")
        val apiAvailability = GoogleApiAvailability.getInstance()
        val dialog = apiAvailability.getErrorDialog(
            this, connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES
        )
        // getErrorDialog can return null, in which case no dialog is shown and the chain stalls.
        dialog?.show()
    }

    private fun onAccountPicked(activity: BackupBaseActivity, result: ActivityResult)
    {
        if (result.resultCode == RESULT_OK)
        {
            // The intent must carry extras before the name is read, although the bundle itself is
            // not used.
            result.data?.extras?.let {
                    bundle ->
                val accountName = result.data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
                Logger.log(TAG, "accountName=$accountName")

                accountName?.let {
                    val settings = activity.getPreferences(MODE_PRIVATE)
                    val editor = settings.edit()
                    // Saving the name lets chooseAccount skip the picker next time, because it
                    // reads this same key.
                    editor.putString(PREF_ACCOUNT_NAME, it)
                    editor.apply()
                    activity.credential!!.setSelectedAccountName(it)
                    activity.getResultsFromApi()
                }
            }
        }
    }

    private fun onApiResult(activity: BackupBaseActivity, result: ActivityResult)
    {
        if (result.resultCode == RESULT_OK)
            // Any result other than RESULT_OK is ignored.
            activity.getResultsFromApi()
    }

    // Returns the same instance the chain uses, so it stays null before onCreate.
    protected fun getCredential(): GoogleAccountCredential? = credential

    companion object BackupConstants {
        /**
         * Request codes must differ from one another so that onActivityResult and
         * onRequestPermissionsResult can route each result to the right handler.
         */
        private const val REQUEST_RETRY_API = 1001
        private const val REQUEST_GOOGLE_PLAY_SERVICES = 1002
        private const val REQUEST_PERMISSION_GET_ACCOUNTS = 1003
        private const val PERMISSION_REQUEST_GOOGLE_DRIVE = 23
        private const val PREF_ACCOUNT_NAME = "accountName"

        private const val TAG = "BackupBaseActivity"

        private val DEFAULT_SCOPES = arrayOf(
            "https://www.googleapis.com/auth/drive.metadata.readonly",
            "https://www.googleapis.com/auth/drive.appdata",
            "https://www.googleapis.com/auth/drive.file"
        )

        /**
         * The same three scopes as DEFAULT_SCOPES, listed in a different order.
         */
        private val ALTERNATE_SCOPES = arrayOf(
            "https://www.googleapis.com/auth/drive.appdata",
            "https://www.googleapis.com/auth/drive.metadata.readonly",
            "https://www.googleapis.com/auth/drive.file"
        )

        /**
         * JvmStatic puts this getter on the activity class itself, so subclasses can call it from
         * their getAccountScopes.
         */
        @JvmStatic
        protected fun getDefaultScopes(): Array<String> = DEFAULT_SCOPES

        @JvmStatic
        protected fun getAlternateScopes(): Array<String> = ALTERNATE_SCOPES
    }
}
