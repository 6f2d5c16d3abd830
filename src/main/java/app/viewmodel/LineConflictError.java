package app.viewmodel;

public enum LineConflictError {
    ERROR_ON_LINE_CONFLICT, ERROR_ON_LINE_PARSE_ERROR, ERROR_ON_LINE_STATUS_PARAMS_ERROR, ERRORON_LINE_GENERAL_ERROR, ERROR_ON_LINE_PROFILE_RUN_PAID_ERROR;

    /**
     * Built from values(); renaming a constant changes the entry, and reordering changes its
     * position.
     */
    private static final p8.EnumEntryList lookup = p8.EnumEntryLists.of(LineConflictError.values());
}
