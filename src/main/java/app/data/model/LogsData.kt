/*
 * Holds a log text with its Date and a nullable id.
 */
package app.data.model

import java.util.Date

data class LogsData(
    val id: Int?,
    val date: Date,
    val logs: String
) {

    /**
     * Takes the date as epoch milliseconds and wraps it in Date.
     */
    constructor(
        id: Int?,
        date: Long,
        logs: String
    ) : this(
        id,
        Date(date),
        logs
    )

    companion object {}

    override fun toString(): String {
        return "LogsData(" +
                "_id=$id, " +
                "date=$date, " +
                "logs=$logs" +
                ")"
    }
}
