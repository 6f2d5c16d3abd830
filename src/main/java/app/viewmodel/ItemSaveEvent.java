/*
 * Single-constant enum whose only value is ITEM_SAVED.
 */
package app.viewmodel;

public enum ItemSaveEvent {
    ITEM_SAVED;
}
