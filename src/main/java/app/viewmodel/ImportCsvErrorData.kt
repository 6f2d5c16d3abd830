/*
 * Pairs a line conflict with its line number; the two-argument constructor leaves statusName null.
 */
package app.viewmodel

data class ImportCsvErrorData(
    val errorState : LineConflictError,
    val lineNumber : Int,
    val statusName : String?,
) {
    constructor(errorState: LineConflictError, lineNumber: Int) : this(errorState, lineNumber, null)
}
