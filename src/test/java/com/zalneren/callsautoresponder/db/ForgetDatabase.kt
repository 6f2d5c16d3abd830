package com.zalneren.callsautoresponder.db

/** The database is a process-wide singleton: each test (and each "restart") starts without it. */
fun forgetDatabase() {
    CallsAutoresponderDataBase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}
