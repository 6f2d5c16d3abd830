package com.zalneren.callsautoresponder.screen

import f9.CoroutineScope
import app.data.model.ProfileDetails

/**
 * Resets the list item of a profile that could not be activated.
 */
class SelectProfileInAdapterAction(
    private val profile: ProfileDetails,
    private val fragment: ProfileFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val profileIdInt =
            profile.profilesData.id()?.toInt()
        if (profileIdInt != null) {
            fragment.mProfilesAdapter?.resetItemStatus(profileIdInt)
        }
    }
}
