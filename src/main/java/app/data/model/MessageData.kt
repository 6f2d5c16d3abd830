/*
 * Holds a message text with a type and status id; message and statusId stay mutable.
 */
package app.data.model

data class MessageData(
    val id: Int?,
    val type: Int,
    var message: String,
    var statusId: Int
) {
    override fun toString(): String {
        return "MessageData[ id:" + id + " type:" + type + " message:" + message + " statusId:" + statusId + " ]"
    }

    companion object {
    }
}
