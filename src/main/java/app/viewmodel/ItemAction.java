/*
 * Six item-related constants covering add, remove, save and active/default presence.
 */
package app.viewmodel;

public enum ItemAction {
    ADD_ITEM, REMOVE_ITEM, HAS_ACTIVE, HAS_DEFAULT, NOT_HAS_ACTIVE, ITEM_SAVED;
}
