/*
 * Five task stages: none, start, progress, finish, and error, the same constants as SyncState.
 */
package app.viewmodel;

public enum TaskState {
    NONE, START, PROGRESS, FINISH, ERROR;
}
