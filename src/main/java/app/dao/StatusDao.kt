package app.dao

import app.data.model.BlockListData

/**
 * The block lists (table block_lists) of a status: single numbers and number ranges.
 */
interface StatusDao {
    suspend fun insert(blockListData: BlockListData): Long
    /**
     * True when the status already blocks exactly this range. startRange and endRange are both
     * String, so swapping them compiles silently.
     */
    suspend fun updateStatus(statusId: Int, startRange: String?, endRange: String?): Boolean
    /** True when the status already blocks this number. */
    suspend fun updateName(statusId: Int, phone: String): Boolean
    /** The block list of a status. */
    suspend fun deleteById(statusId: Int): MutableList<BlockListData>
    suspend fun deleteByIds(ids: List<Int>)

}
