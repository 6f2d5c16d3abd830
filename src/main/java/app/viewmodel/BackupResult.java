package app.viewmodel;

public enum BackupResult {
    BACKUP_FOUND, BACKUP_RESTORED, ERROR, AUTH_IO_ERROR, RESTORE_ERROR;

    /**
     * Built once from values(), in declaration order of the constants.
     */
    private static final p8.EnumEntryList lookup = p8.EnumEntryLists.of(BackupResult.values());
}
