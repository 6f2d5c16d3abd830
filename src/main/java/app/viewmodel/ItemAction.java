package app.viewmodel;

public enum ItemAction {
    ADD_ITEM, REMOVE_ITEM, HAS_ACTIVE, HAS_DEFAULT, NOT_HAS_ACTIVE, ITEM_SAVED;

    /**
     * values() clones its array on every call; this copy is taken once.
     */
    private static final p8.EnumEntryList lookup = p8.EnumEntryLists.of(ItemAction.values());
}
