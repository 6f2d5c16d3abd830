/*
 * Reports an item's update result, plus error data, which may be null.
 */
package app.viewmodel

data class ImportCsvViewItemDataEvent(
    val itemState: ItemUpdateResult,
    val errorStateData: ImportCsvErrorData?,
)
