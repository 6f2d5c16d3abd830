package app.viewmodel;

public enum CompletionStatus {
    NONE, DONE, ERROR;

    /**
     * Built once from values(), in declaration order.
     */
    private static final p8.EnumEntryList lookup = p8.EnumEntryLists.of(CompletionStatus.values());
}
