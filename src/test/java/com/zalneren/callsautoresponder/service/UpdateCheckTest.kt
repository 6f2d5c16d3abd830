package com.zalneren.callsautoresponder.service

import android.content.Intent
import androidx.preference.PreferenceManager
import app.network.HttpClient
import com.zalneren.callsautoresponder.data.SettingsHandler
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.file.Files

/** The update check reads the version file of the app's server (the stand-in in stubs/, on loopback). */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private var server: Process? = null
    private val folder = Files.createTempDirectory("app-server").toFile()

    private fun startServer() {
        val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
            "stubs/AppServer.java", "0", folder.path).redirectErrorStream(true).start()
        server = process
        val port = process.inputStream.bufferedReader().readLine().substringAfter("127.0.0.1:").substringBefore(" ")
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(HttpClient.SETTING_BASE_URL, "http://127.0.0.1:$port").commit()
    }

    @After
    fun stopServer() {
        server?.destroy()
    }

    private fun checkUpdate(): Boolean {
        val service = Robolectric.buildService(UpdateService::class.java).create().get()
        service.onHandleWork(Intent())
        return SettingsHandler.getInstance(app).getBoolean("need_update", false)
    }

    @Test
    fun newerVersionOnTheServerAsksForAnUpdate() {
        startServer()
        File(folder, "version.txt").writeText("1.0")
        assertFalse(checkUpdate())
        File(folder, "version.txt").writeText("1.0.2")
        assertTrue(checkUpdate())
    }
}
