/*
 * Result of storing a backup: stored, a general error, or an auth/IO error.
 */
package app.viewmodel;

public enum BackupStoreStatus {
    BACKUP_STORED, ERROR, AUTH_IO_ERROR;
}
