package model

import app.data.model.Status

/** The names of statuses, in list order, as the status spinners show them. */
object StatusNames {
    @JvmStatic
    fun toNames(statuses: List<Status>): List<String> = statuses.map { it.getName() ?: "" }
}
