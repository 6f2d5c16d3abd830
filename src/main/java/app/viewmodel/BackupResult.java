/*
 * Outcomes of finding or restoring a backup, with three error values.
 */
package app.viewmodel;

public enum BackupResult {
    BACKUP_FOUND, BACKUP_RESTORED, ERROR, AUTH_IO_ERROR, RESTORE_ERROR;
}
