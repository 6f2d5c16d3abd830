/*
 * Carries a nullable contact-list entry, its numeric id and an item event.
 */
package app.viewmodel

import app.data.model.ContactListsDetails

data class PersonalizedItemDataEvent(
    val personalizedContactDataItem: ContactListsDetails?,
    val dataId: Int,
    val itemState: ItemEvent
)
