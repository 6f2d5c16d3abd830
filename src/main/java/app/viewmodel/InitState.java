/*
 * Single-constant enum; INITIALIZED is its only possible value.
 */
package app.viewmodel;

public enum InitState {
    INITIALIZED;
}
