/*
 * Kinds of change that a BlockListEvent reports to block-list observers.
 */
package com.zalneren.callsautoresponder.viewmodel

enum class ItemState {
    ADD_ITEM,
    UPDATE_ITEM,
    REMOVE_ITEM,
    REFRESH_ALL,
    FINISH_DELETE,
    INITIALIZED,
    NOT_INITIALIZED,
    FAILED
}
