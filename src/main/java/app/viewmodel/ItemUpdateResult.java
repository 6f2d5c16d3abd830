/*
 * Two-valued result of an item update: success or error.
 */
package app.viewmodel;

public enum ItemUpdateResult {
    ITEM_UPDATE_SUCCESSFULLY, ITEM_UPDATE_ERROR;
}
