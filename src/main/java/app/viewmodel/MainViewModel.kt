/*
 * Runs the startup check of keyword entitlements and separately posts an initialized state for
 * observers. initKeywordSettingsAndNotifications first clears a one-time run flag, then ends an
 * expired built-in trial, then compares keywords in use with paid keywords. After a grace period
 * it resets profiles and replaces the warning notification with a turn-off one. setInitialized is
 * a separate call, so the caller chooses when INITIALIZED is posted.
 */
package app.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.billing.BillingRepository
import app.repository.ProfilesRepository
import app.repository.StatusesRepository
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.NotificationHandler
import com.zalneren.callsautoresponder.data.SettingsHandler
import java.util.Date
import logging.Logger

class MainViewModel(private val billingRepository: BillingRepository,
                    private val profilesRepository: ProfilesRepository,
                    private val statusesRepository: StatusesRepository) : ViewModel() {

	private val tag = "MainViewModel"
	private val _state = MutableLiveData<MainDataEvent>()
	val state: LiveData<MainDataEvent>
		get() = _state

	suspend fun initKeywordSettingsAndNotifications(context: Context) {
		val appSettings = SettingsHandler.getInstance(context)
		val now: Long = System.currentTimeMillis()

		val onceWhenAppRun = appSettings.getBoolean("once_when_app_run", false)
		Logger.d(tag, "--## initKeywordSettingsAndNotifications now=${Date(now)}")

		// The flag is cleared once it is read as true, so any later call logs the other branch.
		if (onceWhenAppRun) {
			appSettings.saveBoolean("once_when_app_run", false, true)
		}
		else {
			Logger.d(tag, "--## This is not first run after application is started.")
		}

		// With no stored start the value is 0, which the check below treats as no trial running.
		// The seven-day product, 604,800,000, still fits in Int before it is widened to Long.
		val startBuildInKeywordTime = appSettings.getLong("build_in_keywords_start_time_v2", 0L)
		// the built-in keywords trial lasts seven days
		val stopTrialTime = startBuildInKeywordTime + (1000 * 60 * 60 * 24 * 7).toLong()

		Logger.d(tag, "--## now=${Date(now)}")
		Logger.d(tag, "--## startBuildInKeywordV2=${Date(startBuildInKeywordTime)}")
		Logger.d(tag, "--## stopTrialTime_V2=${Date(stopTrialTime)}")

		appSettings.getLong("promo_code_keywords_start_time", 0L)

		Logger.d(tag, "--##--  PROMOCODE  --##--"	)

		Logger.d(tag, "--##--  BUILT IN SUBSCRIPTION V2  --##--")
		val date1 = Date(startBuildInKeywordTime)
		val date2 = Date(stopTrialTime)

		Logger.d(tag, "--## HasKeywords V2 startTrial ${date1.day}:${date1.month} ${date1.hours}:${date1.minutes}:${date1.seconds} stopTrial ${date2.day}:${date2.month} ${date2.hours}:${date2.minutes}:${date2.seconds}")

		// Both conditions are needed, because a zero start would otherwise look long expired.
		// After the trial product is consumed, the start is reset to 0, so the trial is not ended
		// a second time.
		if (startBuildInKeywordTime > 0 && stopTrialTime < now) {
			Logger.d(tag, "--## Delete built V2 in keyword subscription.")
			billingRepository.useTrialProduct("trial.buildin")
			appSettings.saveLong("build_in_keywords_start_time_v2", 0L, true)
		}

		// addFreeKeywords runs before the comparison, and its return value is checked against the
		// paid total from billing.
		val usedKeywordsCount = statusesRepository.addFreeKeywords()
		val paidKeywordsCount = billingRepository.getTotalKeywordCount()

		Logger.d(tag, "--## usedKeywordsCount=$usedKeywordsCount paidKeywordsCount=$paidKeywordsCount")

		if (usedKeywordsCount > paidKeywordsCount) {
			val warningTimeStart = appSettings.getLong("warninng_time_start", 0L)
			// two days
			val warningTimeOut = 172800000L

			Logger.d(tag, "--## warningTimeStart=$warningTimeStart warningTimeOut=$warningTimeOut")

			val notificationHandler = NotificationHandler.obtain(context)

			// The grace period is two days, 172,800,000 ms, counted from the stored warning start.
			// A missing start reads as 0, so the deadline has passed and the turn-off runs at
			// once. Inside the grace period nothing changes here.
			if (warningTimeStart + warningTimeOut < now) {
				Logger.d(tag, "--## turn off and notify")
				profilesRepository.resetProfiles()
				notificationHandler.removeKeywordWarningNotification()
				notificationHandler.showKeywordTurnOffNotification()

				appSettings.saveBoolean("show_keyword_turn_off_dlg", true, true)
			}
		}

		Logger.d(tag, "--## initKeywordSettingsAndNotifications END")
	}

	fun setInitialized() {
		// postValue may be called from any thread. Observers get the latest value on the main
		// thread, and rapid posts can be merged.
		_state.postValue(MainDataEvent(InitState.INITIALIZED))
	}

	companion object {
		/**
		 * Takes the application from the creation extras and passes its three repositories to the
		 * view model. The cast throws if the running Application is another class.
		 */
		val initializer: ViewModelProvider.Factory = viewModelFactory {
			initializer {
				val application = this[APPLICATION_KEY] as CallsAutoresponderApplication
				MainViewModel(
					application.billingRepository, application.profilesRepository,
					application.statusesRepository
				)
			}
		}
	}
}
