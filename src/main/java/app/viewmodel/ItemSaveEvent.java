package app.viewmodel;

public enum ItemSaveEvent {
    ITEM_SAVED;

    /**
     * Built from values(), so it holds the single constant.
     */
    private static final p8.EnumEntryList lookup = p8.EnumEntryLists.of(ItemSaveEvent.values());
}
