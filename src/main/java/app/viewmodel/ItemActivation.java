package app.viewmodel;

public enum ItemActivation {
    ITEM_ACTIVATE, ITEM_SAVED_AND_ACTIVATE;

    /**
     * Built once from values(), in declaration order.
     */
    private static final p8.EnumEntryList lookup = p8.EnumEntryLists.of(ItemActivation.values());
}
