package app.viewmodel;

public enum RequestState {
    NONE, IN_PROCESS, DONE, ERROR;

    /**
     * Taken once from values(), in the declaration order above.
     */
    private static final p8.EnumEntryList lookup = p8.EnumEntryLists.of(RequestState.values());

}
