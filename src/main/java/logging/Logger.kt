package logging

import android.content.Context
import android.content.Intent
import android.util.Log
import com.zalneren.callsautoresponder.service.WriteLogService

/**
 * The app's logging facade: writes to logcat while debug logging is on (About's "debug log" switch turns it on and
 * off); errors are always written. While it is on, each line is also kept in the logs table by [WriteLogService]
 * (About's "send log" and "flush log" carry them).
 */
object Logger {
    @JvmField
    var debugEnabled: Boolean = false

    @JvmField
    var DEBUG: Boolean = false

    @JvmStatic
    fun startDebugLog(context: Context) {
        setEnabled(true)
        context.startService(Intent(context, WriteLogService::class.java))
    }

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
        keep("D", tag, message)
    }

    @JvmStatic
    fun debug(tag: String?, message: String?) = d(tag, message)

    @JvmStatic
    fun log(tag: String?, message: String?) = d(tag, message)

    @JvmStatic
    fun verbose(tag: String?, message: String?) {
        if (debugEnabled) Log.v(tag, message.toString())
        keep("V", tag, message)
    }

    @JvmStatic
    fun i(tag: String?, message: String?) {
        if (debugEnabled) Log.i(tag, message.toString())
        keep("I", tag, message)
    }

    @JvmStatic
    fun info(tag: String?, message: String?) = i(tag, message)

    @JvmStatic
    fun w(tag: String?, message: String?) {
        Log.w(tag, message.toString())
        keep("W", tag, message)
    }

    @JvmStatic
    fun warning(tag: String?, message: String?) = w(tag, message)

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, message: String?, throwable: Throwable? = null) {
        Log.e(tag, message.toString(), throwable)
        keep("E", tag, if (throwable == null) message else "$message $throwable")
    }

    /** While debug logging is on, the line goes to the logs table too, off the caller's thread. */
    private fun keep(level: String, tag: String?, message: String?) {
        if (debugEnabled) WriteLogService.write("$level/$tag: $message")
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String?, message: String?, throwable: Throwable? = null) = e(tag, message, throwable)

    @JvmStatic
    fun logError(tag: String?, message: String?, throwable: Throwable?) = e(tag, message, throwable)

    @JvmStatic
    fun exception(tag: String?, message: String?, throwable: Throwable?) = e(tag, message, throwable)
}
