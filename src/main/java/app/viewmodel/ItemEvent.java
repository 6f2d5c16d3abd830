package app.viewmodel;

public enum ItemEvent {
    ADD_ITEM, UPDATE_ITEM, REMOVE_ITEM, REFRESH_ALL, FINISH_DELETE, INITIALIZED, NOT_INITIALIZED, FAILED;

    /**
     * Built from values() once; new constants are included automatically.
     */
    private static final p8.EnumEntryList lookup = p8.EnumEntryLists.of(ItemEvent.values());
}
