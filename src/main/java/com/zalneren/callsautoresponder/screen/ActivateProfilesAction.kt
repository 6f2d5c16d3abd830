package com.zalneren.callsautoresponder.screen

import f9.CoroutineScope
import f9.Dispatchers
import f9.withContext
import y7.Logger

/**
 * Activates the waiting profiles as long as the subscriptions cover their cost.
 * Returns false when some profile did not fit.
 */
class ActivateProfilesAction(private val fragment: ProfileFragment) {
    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        val allProfilesForActivation = fragment.profileListViewModel.profilesForActivation()
        Logger.debug("ProfileFragment", "activeAllProfiles $allProfilesForActivation")
        var isAllActivated = true
        // Cost of the profiles handled so far.
        var alreadyActivated = 0
        val availSubscription = fragment.billingViewModel.availableSubscriptions()
            .toInt()
        if (allProfilesForActivation != null) {
            val allProfilesIndices = allProfilesForActivation.listIterator()
            while (allProfilesIndices.hasNext()) {
                val nextProfile = allProfilesIndices.next()
                Logger.debug("ProfileFragment", "activate next profile $nextProfile")

                val profileCost = fragment.billingViewModel.profileCost(nextProfile)
                if (alreadyActivated + profileCost <= availSubscription) {
                    val activated = fragment.activateProfile(nextProfile.profilesData, false, false)
                    alreadyActivated += profileCost
                    Logger.debug(
                        "ProfileFragment", "activeAllProfiles profile id=" +
                                "${nextProfile.profilesData.id()} activated=$activated"
                    )
                } else {
                    isAllActivated = false
                    withContext(Dispatchers.c()) {
                        SelectProfileInAdapterAction(
                            nextProfile,
                            fragment
                        ).invoke(this)
                    }
                }
            }
        }

        return isAllActivated
    }
}
