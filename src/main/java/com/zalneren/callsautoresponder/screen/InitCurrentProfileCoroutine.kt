/*
 * Prepares a status editing session on the shared SetStatus object, filling in its schedule
 * window, profile record and selected status through SetStatus's static accessors. The window
 * starts as now to two hours later and is replaced by the stored profile's dates when one is
 * found. Without a profile, a new ProfilesData receives the default window as formatted times,
 * along with the default mode. The chosen status is then written into whichever profile record is
 * current.
 */
package com.zalneren.callsautoresponder.screen

import animation.ScheduleUtils
import kotlinx.coroutines.CoroutineScope
import log.Logger
import app.data.model.ProfilesData
import app.data.model.Status
import java.util.Date

class InitCurrentProfileCoroutine(
    private val profileId: Int,
    private val statusId: Int,
    private val status: SetStatus,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val now: Date
        Logger.d("SetStatus", "initCurrentProfile profileId=" + profileId + " statusId=" + statusId)
        val currentTime = System.currentTimeMillis()
        // 7,200,000 ms is 2 × 60 × 60 × 1000, so the default end is two hours after the start.
        val twoHoursMs = 7200000
        now = Date(currentTime)
        SetStatus.setStartTime(status, now)
        SetStatus.setEndTime(status, Date(System.currentTimeMillis() + twoHoursMs))
        // A negative profile id skips the lookup entirely.
        if (profileId >= 0) {
            // If no profile data comes back, the default window is kept.
            SetStatus.setStatusInfo(status, SetStatus.getStatusViewModelOf(status).getProfileData(profileId))
            if (SetStatus.getStatusInfo(status) != null) {
            SetStatus.setStartTime(
                status, SetStatus.buildDateFromPickers(
                    status,
                    SetStatus.getStatusInfo(status)!!.splitStartTime(),
                    SetStatus.getStatusInfo(status)!!.splitStartDate()
                )
            )
            SetStatus.setEndTime(
                status, SetStatus.buildDateFromPickers(
                    status,
                    SetStatus.getStatusInfo(status)!!.splitEndTime(),
                    SetStatus.getStatusInfo(status)!!.splitEndDate()
                )
            )
            }
        }
        // True only when a profile was both requested and found, so a non-negative id with no data
        // still gets a fresh record.
        val useProfileSchedule = profileId >= 0 && SetStatus.getStatusInfo(status) != null
        if (!useProfileSchedule) {
            SetStatus.setStatusInfo(status, ProfilesData())
            SetStatus.getStatusInfo(status)!!.setStartTime(ScheduleUtils.formatTime(SetStatus.getStartTime(status)))
            SetStatus.getStatusInfo(status)!!.setEndTime(ScheduleUtils.formatTime(SetStatus.getEndTime(status)))
            SetStatus.setStatusMode(status, SetStatus.getDefaultModeOf(status))
        }
        // For example, statusId -1 takes the default status and stores that status's own id, while
        // statusId 5 looks up status 5 and stores 5.
        val selectedStatus: Status? = if (statusId > -1) {
            SetStatus.getProfileViewModelOf(status).getStatus(statusId)
        } else {
            SetStatus.getProfileViewModelOf(status).getDefaultStatus()
        }
        if (selectedStatus != null) {
            SetStatus.getStatusInfo(status)!!.setStatusId(if (statusId > -1) statusId else selectedStatus.getStatusId()!!)
            SetStatus.getStatusInfo(status)!!.setStatusTypeRaw(selectedStatus.getStatusType()!!)
            SetStatus.setCurrentProfile(status, selectedStatus)
        }
    }
}
