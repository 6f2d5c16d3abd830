package com.zalneren.callsautoresponder.db

import androidx.core.app.JobIntentService
import app.billing.BillingRepository
import billing.BillingManager

/** The database is a process-wide singleton: each test (and each "restart") starts without it. */
fun forgetDatabase() {
    CallsAutoresponderDataBase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}

/** The database, the billing manager and the repository are process-wide singletons: each test starts without them. */
fun forgetDatabaseAndBilling() {
    for (type in listOf(CallsAutoresponderDataBase::class.java, BillingManager::class.java, BillingRepository::class.java)) {
        type.declaredFields.first { it.name == "INSTANCE" || it.name == "instance" }.apply { isAccessible = true }.set(null, null)
    }
}

/** JobIntentService keeps the JobScheduler of the Application that first queued each job: dropped after a test that queues. */
fun forgetJobQueues() {
    (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}
