/*
 * One list change event: optional counts row, its id, kind.
 */
package app.viewmodel

import app.data.model.SendingMessagesCounts

data class ItemDataEvent(
    val sentCountItem: SendingMessagesCounts?,
    val dataId: Int,
    val itemState: ItemEvent
)
