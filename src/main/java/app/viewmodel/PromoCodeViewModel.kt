/*
 * Turns a typed promo code into a keyword grant and exports logs, reporting each outcome through
 * LiveData. insertPromoCode parses the code, records it with the billing repository, stores a
 * start time and appends the code to a comma-separated used list in settings. isPromoCodeUsed
 * reads that list back. flushLogToFile hands the export to the log repository and posts DONE or
 * ERROR. Both suspend methods run on the IO dispatcher, so they post their results rather than set
 * them.
 */
package app.viewmodel

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.billing.BillingRepository
import logging.Logger
import app.repository.LogsRepository
import com.zalneren.callsautoresponder.data.SettingsHandler
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PromoCodeViewModel(application: Application, private val logsRepository: LogsRepository) : AndroidViewModel(application) {
	private val tag = "PromoCodeViewModel"
	private val _flushResult = MutableLiveData<FlashLogEvent>()
	val flushResult: LiveData<FlashLogEvent>
		get() = _flushResult
	private val _insertResult = MutableLiveData<PromoCodeDataEvent>()
	val insertResult: LiveData<PromoCodeDataEvent>
		get() = _insertResult
	/**
	 * Read from the application object, so construction throws unless the Application passed in is
	 * that class.
	 */
	private val billingRepository: BillingRepository = (application as CallsAutoresponderApplication).billingRepository

	private fun parsePromoCode(promocode: String): PromoCodeData? {
		// Indexes 3 and 7 are read below, so anything shorter than eight characters is rejected.
		// No other position is checked. Example: "ABCJEFGW" has J at index 3 and W at index 7,
		// which gives 10 keywords for 12 months.
		if (TextUtils.isEmpty(promocode) || promocode.length < 8) return null

		//  The 4th character encodes the keywords number, the 8th character the months count.
		//  - keywords number: A - 1, B - 2, C - 3, D - 4, F - 5, J - 10, R - 50, 	U - unlimited

		val keywordsNumberCode: Char = promocode.get(3)
		val keywordsNumber = extractKeywordNumber(keywordsNumberCode)

		if (keywordsNumber == -1) {
			Logger.d(tag, "encriptPromocode keyword number error")
			return null
		}

		val monthCode: Char = promocode.get(7)
		val monthsCount = extractMonthsCount(monthCode)

		if (monthsCount == -1) {
			Logger.d(tag, "encript Promocode months count error")
			return null
		}
		Logger.d(tag, "encriptPromocode keywordsNumber=$keywordsNumber monthsCount=$monthsCount")

		val data = PromoCodeData(keywordsNumber, monthsCount)
		return data
	}

	private fun extractKeywordNumber(keywordCodeLetter: Char): Int {
		// Letters match in either case. U stands for unlimited as Int.MAX_VALUE, and any other
		// letter returns -1, which parsePromoCode treats as invalid.
		val keywordsCount: Int = when (keywordCodeLetter) {
			'A', 'a' -> 1
			'B', 'b' -> 2
			'C', 'c' -> 3
			'D', 'd' -> 4
			'F', 'f' -> 5
			'J', 'j' -> 10
			'R', 'r' -> 50
			'U', 'u' -> Integer.MAX_VALUE
			else -> -1
		}

		Logger.d(tag, "extract Keyword Number=$keywordsCount")

		return keywordsCount
	}

	private fun extractMonthsCount(monthCodeLetter: Char): Int {
		// -1 marks an unknown letter, and Z stands for unlimited as Int.MAX_VALUE, the same way as
		// the keyword letters.
		val monthsCount: Int = when (monthCodeLetter) {
			'P', 'p' -> 1
			'R', 'r' -> 3
			'W', 'w' -> 12
			'Z', 'z' -> Integer.MAX_VALUE
			else -> -1
		}

		Logger.d(tag, "extract Months Count=$monthsCount")

		return monthsCount
	}

	suspend fun flushLogToFile(fileUri: String) {
		withContext(Dispatchers.IO) {
			Logger.i(tag, "flushLogToFile fileUri:$fileUri")

			if (logsRepository.exportToFile(fileUri)) {
				_flushResult.postValue(FlashLogEvent(CompletionStatus.DONE))
			}
			else {
				_flushResult.postValue(FlashLogEvent(CompletionStatus.ERROR))
			}
		}
	}

	suspend fun insertPromoCode(promoCode: String) {
		withContext(Dispatchers.IO) {
			Logger.d(tag, "insertPromoCode promoCode=$promoCode")

			// Observers see IN_PROCESS first, then exactly one of ERROR or DONE. Only the DONE
			// event carries the parsed counts.
			_insertResult.postValue(PromoCodeDataEvent(RequestState.IN_PROCESS, null))

			val promoCodeData = parsePromoCode(promoCode)

			if (promoCodeData == null) {
				_insertResult.postValue(PromoCodeDataEvent(RequestState.ERROR, null))
				return@withContext
			}

			billingRepository.insertKeywordPromocode(promoCodeData.keywordsNumber, promoCodeData.monthsCount, promoCode)

			val settings = SettingsHandler.getInstance(getApplication())
			settings.saveLong("promo_code_keywords_start_time", System.currentTimeMillis(), false)

			// An empty list gives ",CODE", so the stored string starts with a comma. The empty
			// first entry never equals a non-empty code in isPromoCodeUsed.
			val usedPromoCodeList = settings.getString("promo_code_used", "")
			settings.saveString("promo_code_used", "${usedPromoCodeList},${promoCode}", true)

			Logger.d(tag, "save PROMOCODE_KEYWORDS_START_TIME=${System.currentTimeMillis()}")

			_insertResult.postValue(PromoCodeDataEvent(RequestState.DONE, promoCodeData))
		}
	}

	fun isPromoCodeUsed(context: Context, promoCode: String): Boolean {
		val settings = SettingsHandler.getInstance(context)
		val usedPromoCodeList = settings.getString("promo_code_used", "")!!
		// Example: ",AB,CD" splits to "", "AB" and "CD", because dropLastWhile trims only trailing
		// empty entries. insertPromoCode does not call this check itself.
		val usedList = usedPromoCodeList.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

		for (item in usedList) {
			if (item == promoCode) return true
		}

		return false
	}

	companion object Factory {
		fun create(application: CallsAutoresponderApplication) : AbstractSavedStateViewModelFactory {
			return ApplicationFactory(application)
		}

		@Suppress("UNCHECKED_CAST")
		private class ApplicationFactory(private val application: CallsAutoresponderApplication) : AbstractSavedStateViewModelFactory() {
			/**
			 * key, modelClass and handle are ignored, so every request yields a PromoCodeViewModel
			 * cast to T.
			 */
			override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
				return PromoCodeViewModel(application, application.logsRepository) as T
			}
		}
	}
}
