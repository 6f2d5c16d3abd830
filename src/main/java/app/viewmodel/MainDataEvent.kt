/*
 * Wraps a single InitState value as an event for observers.
 */
package app.viewmodel

data class MainDataEvent(
    val itemState: InitState
)
