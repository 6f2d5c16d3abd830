package app.viewmodel;

public enum BackupStoreStatus {
    BACKUP_STORED, ERROR, AUTH_IO_ERROR;

    /**
     * Taken once at class load; values() would allocate each call.
     */
    private static final p8.EnumEntryList lookup = p8.EnumEntryLists.of(BackupStoreStatus.values());
}
