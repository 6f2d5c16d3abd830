/*
 * Reports a save outcome along with the profile id, which may be null.
 */
package app.viewmodel

data class ProfileViewItemDataEvent(
    val itemState: ItemSaveEvent,
    val profileId: Int?,
)
