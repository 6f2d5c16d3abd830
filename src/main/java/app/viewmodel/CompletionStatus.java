/*
 * Three completion values: none, done, or error.
 */
package app.viewmodel;

public enum CompletionStatus {
    NONE, DONE, ERROR;
}
