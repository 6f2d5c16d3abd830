/*
 * Stores per-profile keys with a time in RecordDao and reports whether a key was handled recently.
 * insert writes a row, while containsKey and isRespondedWithinMinTime read the stored time for a
 * key through insertKey. A positive value counts as a real timestamp, and zero or a negative value
 * counts as none. The two formatters are used only in log output.
 */
package app.repository

import app.dao.RecordDao
import app.data.model.KeyToTimeData
import logging.Logger
import java.text.SimpleDateFormat

class KeyToTimeRepository(keyToTimeDao: RecordDao) {

    private val keyToTimeDao: RecordDao = keyToTimeDao

    /**
     * A null key returns false without touching the DAO.
     */
    fun containsKey(key: String?): Boolean {
        if (key != null) {
            var respondedTime: Long = keyToTimeDao.insertKey(key)
            Logger.debug(LOG, "containsKey " + key + " time:" + respondedTime+" return "+(respondedTime > 0));
            return (respondedTime > 0)
        }
        return false
    }

    fun clear() {
        keyToTimeDao.clearAll()
    }

    fun deleteOlderThan(compareTime: Long) {
        keyToTimeDao.deleteById(compareTime)
    }

    @Synchronized
    fun insert(profileId: Int, key: String?, time: Long) {
        // The DAO insert runs inside the log message argument, so removing the log call would also
        // remove the write. A null key writes nothing.
        key?.let {
            Logger.debug(
                LOG,
                "insertData $METHOD_respondedInMinTimeDiff key=$key time=$time rowId=" + keyToTimeDao.insertRecord(
                    KeyToTimeData(
                        null,
                        profileId,
                        key!!,
                        time
                    )
                )
            )
        }
    }

    /**
     * Negative and zero stored times both yield false, and only a positive time is compared.
     * Example: now=10000, stored 7000 and millisecDiff=5000 give a diff of 3000, below 5000, so
     * the result is true. With a stored 4000 the diff is 6000 and the result is false. A diff
     * equal to millisecDiff is also false.
     */
    fun isRespondedWithinMinTime(keyData: String?, now: Long, millisecDiff: Long): Boolean {
        var respond = false;
        if(keyData != null) {
            val respondTime : Long = keyToTimeDao.insertKey(keyData);
            Logger.debug(
                LOG,
                "$METHOD_respondedInMinTimeDiff key=$keyData now=" + timeFormat.format(now) + "(" + now + ") millisecDiff=" + millisecDiff + " respondedTime=" + respondTime
            )
            if(respondTime < 0) {
                Logger.debug(LOG, "$METHOD_respondedInMinTimeDiff respond false");
                return false;
            }
            if(respondTime > 0) {
                Logger.debug(LOG, "last responded time="+dateTimeFormat.format(respondTime)+" = "+respondTime);
                val diff = now - respondTime;
                respond = (diff < millisecDiff);
                Logger.debug(LOG, "$METHOD_respondedInMinTimeDiff diff=$diff respond=$respond");
                return respond;
            }
        }
        Logger.debug(LOG, "$METHOD_respondedInMinTimeDiff respond false");
        return respond;
    }

    companion object {
        const val LOG = "KeyToTimeRepository";
        const val METHOD_respondedInMinTimeDiff = "respondedInMinTimeDiff";
        private val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm:ss.SSS")
        private val dateTimeFormat: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm")
    }
}
