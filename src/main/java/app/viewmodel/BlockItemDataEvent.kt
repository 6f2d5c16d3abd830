/*
 * Event pairing an optional block-list item with its id and change state.
 */
package app.viewmodel

import app.data.model.BlockListData

data class BlockItemDataEvent(
    val blockDataItem: BlockListData?,
    val dataId: Int,
    val itemState: ItemEvent
)
