package utils

import android.content.Context
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/** Names of profiles: a profile is named by the reply (status) it sends. */
object ProfileNameUtils {
    /** The name of the profile's status; null for no profile (a negative id) or an unknown one. */
    @JvmStatic
    fun getProfileName(context: Context, profileId: Int): String? {
        if (profileId < 0) return null
        val app = context.applicationContext as CallsAutoresponderApplication
        return runBlocking(Dispatchers.IO) {
            app.profilesRepository.getProfileAsync(profileId)?.let { app.statusesRepository.getStatusById(it.statusId)?.getName() }
        }
    }
}
