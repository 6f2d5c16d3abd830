package logging

import android.content.Context
import android.util.Log

/**
 * The app's logging facade: writes to logcat while debug logging is on (About's "debug log" switch turns it on and
 * off); errors are always written.
 */
object Logger {
    @JvmField
    var debugEnabled: Boolean = false

    @JvmField
    var DEBUG: Boolean = false

    @JvmStatic
    fun startDebugLog(context: Context) = setEnabled(true)

    @JvmStatic
    fun stopDebugLog() = setEnabled(false)

    private fun setEnabled(on: Boolean) {
        debugEnabled = on
        DEBUG = on
        DebugLog.DEBUG = on
        DebugLog.debugEnabled = on
        DebugLog.enabled = on
    }

    @JvmStatic
    fun stopLogging(context: Context) = stopDebugLog()

    @JvmStatic
    fun d(tag: String?, message: String?) {
        if (debugEnabled) Log.d(tag, message.toString())
    }

    @JvmStatic
    fun debug(tag: String?, message: String?) = d(tag, message)

    @JvmStatic
    fun log(tag: String?, message: String?) = d(tag, message)

    @JvmStatic
    fun verbose(tag: String?, message: String?) {
        if (debugEnabled) Log.v(tag, message.toString())
    }

    @JvmStatic
    fun i(tag: String?, message: String?) {
        if (debugEnabled) Log.i(tag, message.toString())
    }

    @JvmStatic
    fun info(tag: String?, message: String?) = i(tag, message)

    @JvmStatic
    fun w(tag: String?, message: String?) {
        Log.w(tag, message.toString())
    }

    @JvmStatic
    fun warning(tag: String?, message: String?) = w(tag, message)

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, message: String?, throwable: Throwable? = null) {
        Log.e(tag, message.toString(), throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String?, message: String?, throwable: Throwable? = null) = e(tag, message, throwable)

    @JvmStatic
    fun logError(tag: String?, message: String?, throwable: Throwable?) = e(tag, message, throwable)

    @JvmStatic
    fun exception(tag: String?, message: String?, throwable: Throwable?) = e(tag, message, throwable)
}
