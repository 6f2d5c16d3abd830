package app.data.model

import android.graphics.Bitmap
import java.util.Arrays
import java.util.Date

/**
 * Only multipartSent and markedAsDeleted have setters here. Both take part in equals and hashCode,
 * so setting either one changes the hash of a row held in a hashed collection.
 */
class SendingMessagesData(
    private var rowId: Int?,
    private var profileId: Int,
    private var lookup: String?,
    private var phoneNumber: String,
    private var sendType: Int,
    private var message: Int,
    private var dueTime: Date,
    private var errorType: Int,
    private var status: Int,
    private var runId: Int,
    private var sendingTime: Date,
    private var statusName: String,
    private var statusType: Int,
    private var keywords: String?,
    private var displayName: String,
    private var contactBitmap: ByteArray?,
    private var multipartSent: String?,
    private var markedAsDeleted: Boolean,
    private var bitmap: Bitmap?,
    private var whatsCount: Int
) {
    /**
     * Fills the remaining fields with multipartSent null, markedAsDeleted false, bitmap null and
     * whatsCount 0.
     */
    constructor(
        rowId: Int?,
        profileId: Int,
        lookup: String?,
        phoneNumber: String,
        sendType: Int,
        message: Int,
        dueTime: Date,
        errorType: Int,
        status: Int,
        runId: Int,
        sendingTime: Date,
        statusName: String,
        statusType: Int,
        keywords: String?,
        displayName: String,
        contactBitmap: ByteArray?
    ) :
        this(
            rowId,
            profileId,
            lookup,
            phoneNumber,
            sendType,
            message,
            dueTime,
            errorType,
            status,
            runId,
            sendingTime,
            statusName,
            statusType,
            keywords,
            displayName,
            contactBitmap,
            null,
            false,
            null,
            0
        )

    /**
     * Getting message value
     * @return message value
     */
    fun getMessage(): Int {
        return message
    }

    /**
     * Get status name
     * @return current status name
     */
    fun getStatusName(): String {
        return statusName
    }

    /**
     * Getting keywords
     * @return String keywords
     */
    fun getKeywords(): String? {
        return keywords
    }

    /**
     * Getting time of sending
     * @return time of send
     */
    fun getSendingTime(): Date {
        return sendingTime
    }

    /**
     * Getting ID of this object
     * @return ID of object
     */
    fun getRowId(): Int? {
        return rowId
    }

    /**
     * Getting send type
     * @return sending type
     */
    fun getSendType(): Int {
        return sendType
    }

    /**
     * Getting phone number
     * @return phone number
     */
    fun getPhoneNumber(): String {
        return phoneNumber
    }

    /**
     * Getting profile's ID
     * @return profile's ID
     */
    fun getProfileId(): Int {
        return profileId
    }

    /**
     * Getting status
     * @return current status
     */
    fun getStatus(): Int {
        return status
    }

    /**
     * Getting lookup value
     * @return object's lookup value
     */
    fun getLookup(): String? {
        return lookup
    }

    /**
     * Getting error type as INT
     * @return error type
     */
    fun getErrorType(): Int {
        return errorType
    }

    /**
     * Getting run ID
     * @return current run ID
     */
    fun getRunId(): Int {
        return runId
    }

    /**
     * Getting status type
     * @return current status type
     */
    fun getStatusType(): Int {
        return statusType
    }

    /**
     * Getting display name
     * @return object's display name
     */
    fun getDisplayName(): String {
        return displayName
    }

    /**
     * Getting due time
     * @return due time
     */
    fun getDueTime(): Date {
        // Returns the stored Date itself. Changing it, for example through setTime, changes this
        // object's equals and hashCode results. getSendingTime behaves the same way.
        return dueTime
    }

    /**
     * Getting multipart sent value
     * @return multipart sent parts
     */
    fun getMultipartSent(): String? {
        return multipartSent
    }

    /**
     * Set new value of multipart sent
     * @param messageText new value of multipart sent
     */
    fun setMultipartSent(messageText: String?) {
        multipartSent = messageText
    }

    /**
     * Getting flag value meaning if this row was marked as deleted
     * @return current flag state
     */
    fun isMarkedAsDeleted(): Boolean {
        return markedAsDeleted
    }

    /**
     * Method for changing markedAsDeleted value inside object
     * @param flag new flag value
     */
    fun setMarkedAsDeleted(flag: Boolean) {
        // markedAsDeleted feeds equals and hashCode, so flipping it changes both.
        markedAsDeleted = flag
    }

    /**
     * Getting bitmap
     * @return bitmap
     */
    fun getBitmap(): Bitmap? {
        return bitmap
    }

    /**
     * Getting contact bitmap as byte array
     * @return contact bitmap bytes
     */
    fun getContactBitmap(): ByteArray? {
        // Returns the stored array, not a copy. Writing into it changes this object's equals and
        // hashCode results.
        return contactBitmap
    }

    /**
     * Arrays.toString prints every byte of the contact image, so the text grows with the image. A
     * null array prints as "null".
     */
    override fun toString(): String {
        return "SendingMessagesData(_id=$rowId, profile_id=$profileId, lookup=$lookup, phone_number=$phoneNumber, send_type=$sendType, message=$message, due_time=$dueTime, error_type=$errorType, status=$status, run_id=$runId, sending_time=$sendingTime, status_name=$statusName, status_type=$statusType, keywords=$keywords, display_name=$displayName, contact_bitmap=${Arrays.toString(
            contactBitmap
        )}, multipart_sent=$multipartSent, markedAsDeleted=$markedAsDeleted, bitmap=$bitmap, whatsCount=$whatsCount)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SendingMessagesData) return false

        val that = other

        if (rowId != that.rowId) return false
        if (profileId != that.profileId) return false
        if (lookup != that.lookup) return false
        if (phoneNumber != that.phoneNumber) return false
        if (sendType != that.sendType) return false
        if (message != that.message) return false
        if (dueTime != that.dueTime) return false
        if (errorType != that.errorType) return false
        if (status != that.status) return false
        if (runId != that.runId) return false
        if (sendingTime != that.sendingTime) return false
        if (statusName != that.statusName) return false
        if (statusType != that.statusType) return false
        if (keywords != that.keywords) return false
        if (displayName != that.displayName) return false
        // The contact image bytes are compared by content, matching the content-based hash.
        if (!Arrays.equals(contactBitmap, that.contactBitmap)) return false
        if (multipartSent != that.multipartSent) return false
        if (markedAsDeleted != that.markedAsDeleted) return false
        if (bitmap != that.bitmap) return false
        return if (whatsCount != that.whatsCount) false else true
    }

    override fun hashCode(): Int {
        var result = rowId?.hashCode() ?: 0
        result = 31 * result + profileId
        result = 31 * result + (lookup?.hashCode() ?: 0)
        result = 31 * result + phoneNumber.hashCode()
        result = 31 * result + sendType
        result = 31 * result + message
        result = 31 * result + dueTime.hashCode()
        result = 31 * result + errorType
        result = 31 * result + status
        result = 31 * result + runId
        result = 31 * result + sendingTime.hashCode()
        result = 31 * result + statusName.hashCode()
        result = 31 * result + statusType
        result = 31 * result + (keywords?.hashCode() ?: 0)
        result = 31 * result + displayName.hashCode()
        // Arrays.hashCode yields 0 for a null array
        result = 31 * result + Arrays.hashCode(contactBitmap)
        result = 31 * result + (multipartSent?.hashCode() ?: 0)
        result = 31 * result + markedAsDeleted.hashCode()
        result = 31 * result + (bitmap?.hashCode() ?: 0)
        result = 31 * result + whatsCount
        return result
    }

    companion object
}
