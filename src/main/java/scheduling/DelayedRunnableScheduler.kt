package scheduling

import execution.RunnableScheduler
import launching.ItemStateToken
import launching.Launcher
import java.util.concurrent.TimeUnit

/**
 * Runs launcher.launch(token, 3) once, delayMillis after schedule; the default 90 minutes is
 * 5,400,000 ms.
 */
class DelayedRunnableScheduler @JvmOverloads constructor(
    private val runnableScheduler: RunnableScheduler,
    private val launcher: Launcher,
    private val delayMillis: Long = TimeUnit.MINUTES.toMillis(90),
) {
    private val lock = Any()
    private val scheduled = mutableMapOf<ItemStateToken, Runnable>()

    private fun launchToken(token: ItemStateToken) {
        launcher.launch(token, 3)
    }

    fun cancel(token: ItemStateToken) {
        // The map is guarded by lock and scheduler calls stay outside it. An unknown token is a
        // no-op.
        val callback = synchronized(lock) {
            scheduled.remove(token)
        }
        if (callback != null) {
            runnableScheduler.cancel(callback)
        }
    }

    fun schedule(token: ItemStateToken) {
        val callback = Runnable { launchToken(token) }

        synchronized(lock) {
            scheduled.put(token, callback)
        }

        runnableScheduler.scheduleWithDelay(
            delayMillis,
            callback
        )
    }
}
