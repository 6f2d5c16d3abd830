package com.zalneren.callsautoresponder.service

import android.content.Context
import androidx.preference.PreferenceManager
import app.network.HttpClient
import java.io.File

/** Starts the app's server stand-in (stubs/AppServer.java) on a free loopback port over [folder]; the app is pointed at it. */
fun startAppServer(app: Context, folder: File): Process {
    val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
        "stubs/AppServer.java", "0", folder.path).redirectErrorStream(true).start()
    val port = process.inputStream.bufferedReader().readLine().substringAfter("127.0.0.1:").substringBefore(" ")
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString(HttpClient.SETTING_BASE_URL, "http://127.0.0.1:$port").commit()
    return process
}
