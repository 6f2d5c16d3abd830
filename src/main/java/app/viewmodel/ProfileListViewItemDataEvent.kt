/*
 * Pairs a profile's activation state with its id, which may be null.
 */
package app.viewmodel

data class ProfileListViewItemDataEvent(val itemState: ItemActivation,
                                        val profileId: Int?)
