/*
 * Builds the main-thread coroutine dispatcher once, when the companion is first loaded, from a
 * Handler on the main looper. createHandler chooses how that Handler is made: a plain Handler when
 * async is off, the API 28 createAsync factory when available, and otherwise a three-argument
 * constructor found by reflection.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

abstract class MainDispatcherLoader {

    companion object {
        @Volatile
        private var choreographer: Choreographer? = null

        // Null when no dispatcher could be created for the main looper
        @JvmField
        val main: HandlerDispatcher? = runCatching {
            createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
        }.getOrNull()

        @JvmStatic
        fun createHandler(looper: Looper, useAsync: Boolean): Handler {
            if (!useAsync) {
                return Handler(looper)
            }
            if (Build.VERSION.SDK_INT >= 28) {
                val createAsyncMethod = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                return createAsyncMethod.invoke(null, looper) as Handler
            }
            // Hidden async constructor, looked up by reflection
            val constructor = try {
                Handler::class.java
                    .getDeclaredConstructor(Looper::class.java,
                        Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
            } catch (th: NoSuchMethodException) {
                // When that constructor does not exist, the Handler is still made, but without
                // async messages.
                return Handler(looper)
            }
            return constructor.newInstance(looper, null, true)
        }
    }
}
