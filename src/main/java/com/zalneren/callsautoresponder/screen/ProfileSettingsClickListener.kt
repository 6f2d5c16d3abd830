package com.zalneren.callsautoresponder.screen

import android.content.Intent
import android.view.View
import com.zalneren.keywordmarketingautoresponder.R
import app.data.model.ProfileDetails
import animation.PreferenceData
import y7.Logger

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
        val schedulingStatus = profile.profilesData.date()
        sTitle =
            if (schedulingStatus == 1) {
                fragment.getString(R.string.run_manual)
            } else if (profile.profilesData.dateRange() == 1) {
                val fromStr = fragment.resources.getString(R.string.from)
                val fromText = holder.dateFrom.text
                val toStr = fragment.resources.getString(R.string.to)
                val toText = holder.dateTo.text
                fromStr + " " + fromText + " " + toStr + " " + toText
            } else {
                holder.time.text.toString()
            }
    }

    override fun onClick(v: View) {
        val profileSettingPage = Intent(fragment.parentActivity, ProfileSettings::class.java)
        val profileId = profile.profilesData.id() ?: -1
        Logger.info("ProfileFragment", "profileSettings click profileId=$profileId")
        profileSettingPage.putExtra("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
            PreferenceData.preferenceRoot(fragment.requireContext(), profileId)
        )
        profileSettingPage.putExtra("toolbar_title", profile.statusesDetails.status().title())
        profileSettingPage.putExtra("toolbar_title2", sTitle.trim { it <= ' ' })
        fragment.parentActivity?.startActivity(profileSettingPage)
    }
}
