/*
 * Checks and requests runtime permissions through the AndroidX compat calls, and sorts the result
 * of a request for the screens that receive it. A screen passes its own onRequestPermissionsResult
 * arguments here together with the receivers. The results are split into granted and denied lists
 * and handed to each receiver that implements PermissionCallbacks. When nothing was denied, each
 * receiver's zero-argument methods annotated with AfterPermissionGranted for that request code are
 * also invoked by reflection.
 */
package permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Runs the receiver's method annotated with the request code once all permissions of that request are granted. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class AfterPermissionGranted(val value: Int)

/** Runtime-permission checks and requests (the EasyPermissions calls the screens make). */
object PermissionHelper {

    interface PermissionCallbacks : ActivityCompat.OnRequestPermissionsResultCallback {
        fun onPermissionsGranted(requestCode: Int, perms: List<String?>)
        fun onPermissionsDenied(requestCode: Int, perms: List<String?>)
    }

    /**
     * Uses all, so an empty perms list counts as granted.
     */
    @JvmStatic
    fun hasPermissions(context: Context, vararg perms: String): Boolean =
        perms.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /** The rationale is logged-only text of the caller; the system dialog asks the user. */
    @JvmStatic
    fun requestPermissions(activity: Activity, rationale: String, requestCode: Int, vararg perms: String) {
        ActivityCompat.requestPermissions(activity, arrayOf(*perms), requestCode)
    }

    /** True when READ_CONTACTS is held; otherwise runs [onMissing] (which asks for it) and returns false. */
    @JvmStatic
    fun checkContactsPermission(activity: Activity, onMissing: () -> Unit): Boolean {
        if (hasPermissions(activity, Manifest.permission.READ_CONTACTS)) {
            return true
        }
        onMissing()
        return false
    }

    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray,
                                   vararg receivers: Any) {
        val granted = ArrayList<String?>()
        val denied = ArrayList<String?>()
        // A permission with no matching entry in grantResults counts as denied.
        permissions.forEachIndexed { i, perm ->
            if (i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.add(perm) else denied.add(perm)
        }
        for (receiver in receivers) {
            if (granted.isNotEmpty() && receiver is PermissionCallbacks) receiver.onPermissionsGranted(requestCode, granted)
            if (denied.isNotEmpty() && receiver is PermissionCallbacks) receiver.onPermissionsDenied(requestCode, denied)
            // Runs for every receiver, including one that does not implement PermissionCallbacks,
            // but only when the whole request was granted; a mixed result runs only the callbacks.
            if (denied.isEmpty() && granted.isNotEmpty()) runAnnotatedMethods(receiver, requestCode)
        }
    }

    private fun runAnnotatedMethods(receiver: Any, requestCode: Int) {
        var type: Class<*>? = receiver.javaClass
        // Walks up the class chain and stops before Object, so an annotated method declared in a
        // superclass is found too.
        while (type != null && type != Any::class.java) {
            for (method in type.declaredMethods) {
                val annotation = method.getAnnotation(AfterPermissionGranted::class.java)
                if (annotation != null && annotation.value == requestCode && method.parameterTypes.isEmpty()) {
                    // Needed for private annotated methods, since declaredMethods includes them.
                    method.isAccessible = true
                    method.invoke(receiver)
                }
            }
            type = type.superclass
        }
    }
}
