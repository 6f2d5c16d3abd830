/*
 * Two activation events: activate only, or save and then activate.
 */
package app.viewmodel;

public enum ItemActivation {
    ITEM_ACTIVATE, ITEM_SAVED_AND_ACTIVATE;
}
