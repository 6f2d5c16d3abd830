/*
 * Carries an export's sync state, with optional progress count and message.
 */
package app.viewmodel

data class ExportLogDataEvent(
    val itemState: SyncState,
    val progress: Int? = null,
    val message: String? = null,



)
