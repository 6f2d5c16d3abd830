/*
 * Forwards every call to the Logger method of the same level, so the logcat output, the error rule
 * and the logs-table copy all come from Logger. The fields only mirror Logger's switch for code
 * that reads them.
 */
package logging

/** The older logging calls (`DebugLog.d`, `DebugLog.e`, ...): the same switch and output as [Logger]. */
object DebugLog {
    /** set with [Logger.debugEnabled] by Logger's start and stop */
    @JvmField
    var DEBUG: Boolean = false

    /**
     * Written together with DEBUG and enabled by Logger's setEnabled; the forwarding calls here do
     * not read it.
     */
    @JvmField
    var debugEnabled: Boolean = false

    @JvmField
    var enabled: Boolean = false

    @JvmStatic
    fun d(tag: String?, message: String?) = Logger.d(tag, message)

    @JvmStatic
    fun debug(tag: String?, message: String?) = Logger.d(tag, message)

    @JvmStatic
    fun log(tag: String?, message: String?) = Logger.d(tag, message)

    @JvmStatic
    fun i(tag: String?, message: String?) = Logger.i(tag, message)

    @JvmStatic
    fun info(tag: String?, message: String?) = Logger.i(tag, message)

    @JvmStatic
    fun w(tag: String?, message: String?) = Logger.w(tag, message)

    @JvmStatic
    fun warning(tag: String?, message: String?) = Logger.w(tag, message)

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, message: String?, throwable: Throwable? = null) = Logger.e(tag, message, throwable)

    @JvmStatic
    @JvmOverloads
    fun error(tag: String?, message: String?, throwable: Throwable? = null) = Logger.e(tag, message, throwable)
}
