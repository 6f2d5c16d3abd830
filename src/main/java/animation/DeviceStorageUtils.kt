/*
 * Moves the autoresponses database from the given context's storage into device-protected storage,
 * which exists only from Android N. On older versions the call does nothing.
 */
package animation

import android.content.Context
import android.os.Build
import logging.Logger

abstract class DeviceStorageUtils {
  companion object {
    fun moveDatabaseToDeviceProtectedStorage(context: Context) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val deviceProtectedContext = context.createDeviceProtectedStorageContext()

        // Move the database from the current context to the device-protected storage
        val dbMoved = deviceProtectedContext.moveDatabaseFrom(context, "autoresponses.db")
        // The move result is only logged, not returned.
        Logger.d("DeviceProtectedStorageUtils", "DB moved to Device Protected Storage dbMoved=${dbMoved}")
      }
    }
  }
}
