/*
 * Wraps a single CompletionStatus value as an event for observers.
 */
package app.viewmodel

data class FlashLogEvent (val itemState: CompletionStatus)
