/*
 * Handles a tap on a profile row by opening ProfileSettings with the profile's preference root,
 * its status name and a subtitle. The subtitle is fixed when the listener is built, from the
 * scheduling type and the text the holder's views show at that moment.
 */
package com.zalneren.callsautoresponder.screen

import android.content.Intent
import android.view.View
import com.zalneren.keywordmarketingautoresponder.R
import app.data.model.ProfileDetails
import animation.PreferenceData
import logging.Logger

/**
 * Opens the settings screen of a profile. The subtitle tells how the profile is run.
 */
class ProfileSettingsClickListener(
    private val profile: ProfileDetails,
    private val fragment: ProfileFragment,
    private val holder: ProfileFragment.ProfileViewHolder
) : View.OnClickListener {
    private val sTitle: String

    init {
        // Type 4 gives the manual-run string, type 2 a "from … to …" range from the holder's date
        // labels, and any other type the holder's time text.
        val schedulingStatus = SetStatus.resolveStatusType(profile.profilesData)
        sTitle =
            if (schedulingStatus == 4) {
                fragment.getString(R.string.run_manual)
            } else if (schedulingStatus == 2) {
                val fromStr = fragment.resources.getString(R.string.from)
                val fromText = holder.fromDate.text
                val toStr = fragment.resources.getString(R.string.to)
                val toText = holder.toDate.text
                fromStr + " " + fromText + " " + toStr + " " + toText
            } else {
                holder.time.text.toString()
            }
    }

    override fun onClick(v: View) {
        val profileSettingPage = Intent(fragment.parentActivity, ProfileSettings::class.java)
        // A missing rowId becomes -1, so a preference root is still built and logged.
        val profileId = profile.profilesData.rowId ?: -1
        Logger.info("ProfileFragment", "profileSettings click profileId=$profileId")
        profileSettingPage.putExtra("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
            PreferenceData.profilePrefix(fragment.requireContext(), profileId)
        )
        profileSettingPage.putExtra("toolbar_title", profile.statusesDetails.status.name)
        // The trim drops leading and trailing spaces and control characters.
        profileSettingPage.putExtra("toolbar_title2", sTitle.trim { it <= ' ' })
        fragment.parentActivity?.startActivity(profileSettingPage)
    }
}
