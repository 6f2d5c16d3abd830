package app.viewmodel;

public enum SyncState {
    NONE, START, PROGRESS, FINISH, ERROR;

    /**
     * Built from values() once, in the declaration order above.
     */
    private static final p8.EnumEntryList lookup = p8.EnumEntryLists.of(SyncState.values());
}
