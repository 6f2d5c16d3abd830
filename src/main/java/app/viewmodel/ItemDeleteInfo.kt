package app.viewmodel

/**
 * A sent-reports row marked for deletion: dataId is the list row, profileId and runId name the run
 * whose reports are deleted. Kept in a HashSet, so equality is by value.
 */
data class ItemDeleteInfo(val dataId: Int, val profileId: Int, val runId: Int)
