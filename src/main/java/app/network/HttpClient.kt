package app.network

import android.content.Context
import androidx.preference.PreferenceManager
import logging.Logger
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * The app's link to its own server (reports, logs, menus, version). The server is the one the
 * setting [SETTING_BASE_URL] names (default shared preferences, e.g. "http://127.0.0.1:8765"): the
 * scheme and host of the URL a caller passes are replaced by it and the path is kept, so
 * "https://upload.example/report.php" goes to "<server>/report.php". Without the setting nothing is
 * sent. Requests run one after another on a background thread.
 */
class HttpClient private constructor(private val context: Context) {

    /** Form-POSTs [params] (UTF-8); the future gives the HTTP status, or -1 if nothing was sent. */
    fun post(url: String, params: Map<String, String>): Future<Int> =
        executor.submit(Callable {
            val target = try { resolve(url) } catch (e: Exception) { Logger.e(TAG, "post $url not sent: ${e.message}", e); null } ?: return@Callable -1
            val body = params.entries.joinToString("&") {
                URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
            }.toByteArray(Charsets.UTF_8)
            var connection: HttpURLConnection? = null
            try {
                connection = target.openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                connection.outputStream.use { it.write(body) }
                val code = connection.responseCode
                Logger.d(TAG, "post $target -> $code")
                code
            } catch (e: Exception) {
                Logger.e(TAG, "post $target failed: ${e.message}", e)
                -1
            } finally {
                connection?.disconnect()
            }
        })

    /** GETs the body of [url] as bytes; the future gives null when nothing was fetched. */
    fun get(url: String): Future<ByteArray?> =
        executor.submit(Callable<ByteArray?> {
            val target = try { resolve(url) } catch (e: Exception) { Logger.e(TAG, "get $url not fetched: ${e.message}", e); null } ?: return@Callable null
            var connection: HttpURLConnection? = null
            try {
                connection = target.openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    Logger.d(TAG, "get $target -> ${connection.responseCode}")
                    return@Callable null
                }
                val out = ByteArrayOutputStream()
                connection.inputStream.use { it.copyTo(out) }
                out.toByteArray()
            } catch (e: Exception) {
                Logger.e(TAG, "get $target failed: ${e.message}", e)
                null
            } finally {
                connection?.disconnect()
            }
        })

    /** The URL on the app's server for [url] (its path and query kept), or null while no server is set. */
    fun resolve(url: String): URL? {
        val base = PreferenceManager.getDefaultSharedPreferences(context).getString(SETTING_BASE_URL, null)
        if (base.isNullOrEmpty()) {
            Logger.d(TAG, "no server set ($SETTING_BASE_URL); not sent: $url")
            return null
        }
        val original = URI(url)
        val path = original.rawPath ?: ""
        val query = if (original.rawQuery != null) "?" + original.rawQuery else ""
        return URL(base.trimEnd('/') + path + query)
    }

    companion object {
        private const val TAG = "HttpClient"
        private const val TIMEOUT_MS = 10000

        /** Setting (default shared preferences) with the base URL of the app's server. */
        const val SETTING_BASE_URL = "server_base_url"

        private val executor: ExecutorService = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun create(context: Context): HttpClient = HttpClient(context.applicationContext)
    }
}
