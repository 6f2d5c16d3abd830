/*
 * Delays a stop of started work for each StartStopToken: schedule stores a Runnable per token and
 * hands it to the RunnableScheduler, and cancel removes it and unschedules it before it runs.
 */
package scheduling

import androidx.work.RunnableScheduler
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncher
import java.util.concurrent.TimeUnit

/**
 * Runs launcher.stopWork(token, 3) once, delayMillis after schedule; the default 90 minutes is
 * 5,400,000 ms.
 */
class DelayedRunnableScheduler @JvmOverloads constructor(
    private val runnableScheduler: RunnableScheduler,
    private val launcher: WorkLauncher,
    private val delayMillis: Long = TimeUnit.MINUTES.toMillis(90),
) {
    private val lock = Any()
    /**
     * Guarded by lock because schedule and cancel may run on different threads; the
     * RunnableScheduler calls are made outside the lock.
     */
    private val scheduled = mutableMapOf<StartStopToken, Runnable>()

    private fun launchToken(token: StartStopToken) {
        launcher.stopWork(token, 3)
    }

    fun cancel(token: StartStopToken) {
        val callback = synchronized(lock) {
            scheduled.remove(token)
        }
        if (callback != null) {
            runnableScheduler.cancel(callback)
        }
    }

    fun schedule(token: StartStopToken) {
        val callback = Runnable { launchToken(token) }

        synchronized(lock) {
            // put replaces any callback already stored for the same token, so a later cancel only
            // unschedules the newest one.
            scheduled.put(token, callback)
        }

        runnableScheduler.scheduleWithDelay(
            delayMillis,
            callback
        )
    }
}
