/*
 * Five sync stages: none, start, progress, finish, and error.
 */
package app.viewmodel;

public enum SyncState {
    NONE, START, PROGRESS, FINISH, ERROR;
}
