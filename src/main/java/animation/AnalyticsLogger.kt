package animation

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Analytics logger.
 * Analytics events are logged through a Firebase Analytics instance until [clear] is called.
 */
class AnalyticsLogger {
  /**
   * This is nullable so clear() can stop logging. Events sent after clear() are dropped silently.
   */
  private var analytics: FirebaseAnalytics? = null
  private val appContext: Context

  /**
   * Analytics logger.
   * @param context - used to obtain the Firebase Analytics instance
   */
  constructor(context: Context) {
    analytics = FirebaseAnalytics.getInstance(context)
    appContext = context
  }

  companion object

  /**
   * Clear the Analytics logger.
   */
  fun clear() {
    analytics = null
  }

  /**
   * Log an event.
   * @param logEvent - The event to log.
   * @param params - The parameters to log.
   */
  fun logEvent(logEvent: String, params: Bundle) {
    analytics?.logEvent(logEvent, params)
  }

  /**
   * Helper function to log content selection events
   */
  fun logContentSelection(category: String, action: String, label: String) {
    val bundle = Bundle()
    // The category, action and label map onto Firebase's content type, item id and item name.
    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, action)
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, label)
    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category)
    analytics?.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
  }
}
