/*
 * Carries one backup or restore outcome: the result state, an optional backup time and size, and
 * an optional auth exception that needs user action. equals, hashCode and toString cover all four
 * fields, so two events holding the same values compare equal and hash alike.
 */
package app.viewmodel

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.util.DateTime

class BackupRestoreDataEvent(val itemState: BackupResult,
                             val backupDateTime: DateTime?,
                             val backupSize: Long?,
                             val authIOException: UserRecoverableAuthIOException?) {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is BackupRestoreDataEvent) return false

		if (itemState != other.itemState) return false
		if (backupDateTime != other.backupDateTime) return false
		if (backupSize != other.backupSize) return false
		// Exceptions keep identity equality, so two events match here only when both hold the same
		// exception instance or both hold null.
		if (authIOException != other.authIOException) return false

		return true
	}

	override fun hashCode(): Int {
		var result = itemState.hashCode()
		result = 31 * result + (backupDateTime?.hashCode() ?: 0)
		result = 31 * result + (backupSize?.hashCode() ?: 0)
		result = 31 * result + (authIOException?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		return "BackupRestoreDataEvent(itemState=$itemState, backupDateTime=$backupDateTime, backupSize=$backupSize, authIOException=$authIOException)"
	}


}
