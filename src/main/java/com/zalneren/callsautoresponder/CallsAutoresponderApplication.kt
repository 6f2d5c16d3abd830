package com.zalneren.callsautoresponder

import android.app.Application
import android.content.Context

/** The app's Application (named in the manifest): the process-wide instance and context that the app's classes ask for. */
class CallsAutoresponderApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    // ---- data: the database and the repositories

    // ---- billing

    // ---- background

    // ---- ui and screens

    companion object {
        @JvmStatic
        lateinit var instance: CallsAutoresponderApplication
            private set

        @JvmStatic
        val appContext: Context
            get() = instance.applicationContext

        // ---- statics: data

        // ---- statics: billing

        // ---- statics: background

        // ---- statics: ui and screens
    }
}
