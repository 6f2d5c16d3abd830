package app.viewmodel;

public enum ItemUpdateResult {
    ITEM_UPDATE_SUCCESSFULLY, ITEM_UPDATE_ERROR;

    /**
     * Built once from values(), in declaration order.
     */
    private static final p8.EnumEntryList lookup = p8.EnumEntryLists.of(ItemUpdateResult.values());
}
