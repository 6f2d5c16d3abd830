/*
 * Request lifecycle values: none, in process, done, or error.
 */
package app.viewmodel;

public enum RequestState {
    NONE, IN_PROCESS, DONE, ERROR;

}
