/*
 * One detail-list change: optional message data row, its id, kind.
 */
package app.viewmodel

import app.data.model.SendingMessagesData

data class ItemDetailsDataEvent(
    val sentDataItem: SendingMessagesData?,
    val dataId: Int,
    val itemState: ItemEvent
)
