package app.viewmodel;

public enum TaskState {
    NONE, START, PROGRESS, FINISH, ERROR;

    /**
     * Built from values(), so it follows the declaration order above.
     */
    private static final p8.EnumEntryList lookup = p8.EnumEntryLists.of(TaskState.values());
}
