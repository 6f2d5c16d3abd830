/*
 * Pairs a backup store status with an optional recoverable Google auth exception.
 */
package app.viewmodel

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException

data class BackupStoreDataEvent(
    val itemState: BackupStoreStatus,
    val authIOException: UserRecoverableAuthIOException?
)
