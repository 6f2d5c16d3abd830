/*
 * Event reporting a task state with an optional progress value.
 */
package app.viewmodel

data class UploadLogDataEvent(
    val itemState: TaskState,
    val progress: Int? = null,
)
