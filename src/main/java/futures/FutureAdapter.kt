/*
 * Exposes a coroutine Deferred as a Guava ListenableFuture: CallbackToFutureAdapter creates the
 * future and passes its completer to bindCompleter, which copies the Deferred's outcome onto it.
 */
package futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Deferred
import java.util.concurrent.CancellationException

fun Deferred<*>.asListenableFuture(tag: Any? = "Deferred.asListenableFuture"): ListenableFuture<Any> {
    return CallbackToFutureAdapter.getFuture { completer: CallbackToFutureAdapter.Completer<Any> ->
        bindCompleter(this, tag, completer)
    }
}

private fun bindCompleter(
    deferred: Deferred<*>,
    tag: Any?,
    completer: CallbackToFutureAdapter.Completer<Any>,
): Any? {
    deferred.invokeOnCompletion {
        if (it != null) {
            // Cancellation gives a cancelled future; any other failure completes it exceptionally.
            if (it is CancellationException) {
                completer.setCancelled()
            } else {
                completer.setException(it)
            }
        } else {
            completer.set(deferred.getCompleted())
        }
    }

    // CallbackToFutureAdapter uses the returned tag only to describe the future in its toString.
    return tag
}
