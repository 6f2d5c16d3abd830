package com.zalneren.callsautoresponder.db

import androidx.core.app.JobIntentService
import app.billing.BillingRepository
import billing.BillingManager
import com.zalneren.callsautoresponder.data.SettingsHandler

/** The database is a process-wide singleton: each test (and each "restart") starts without it. */
fun forgetDatabase() {
    CallsAutoresponderDataBase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}

/** The database, the billing manager, the repository and the settings are process-wide singletons: each test starts without them. */
fun forgetDatabaseAndBilling() {
    for (type in listOf(CallsAutoresponderDataBase::class.java, BillingManager::class.java, BillingRepository::class.java,
            SettingsHandler::class.java)) {
        type.declaredFields.first { it.name == "INSTANCE" || it.name == "instance" }.apply { isAccessible = true }.set(null, null)
    }
}

/** JobIntentService keeps the JobScheduler of the Application that first queued each job: dropped after a test that queues. */
fun forgetJobQueues() {
    (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}
