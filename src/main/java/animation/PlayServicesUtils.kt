/*
 * Checks Google Play services availability for an activity and shows the library's error dialog
 * when the status is one the user can resolve. acquireGooglePlayServices runs the check and then
 * the dialog, while isPlayServicesAvailable only reports whether the status equals SUCCESS.
 */
package animation

import android.app.Activity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import logging.Logger

fun acquireGooglePlayServices(activity: Activity) {
  Logger.log("GoogleApiAvailability", "acquireGooglePlayServices")
  val googleApiAvailability = GoogleApiAvailability.getInstance()
  val status = googleApiAvailability.isGooglePlayServicesAvailable(activity)
  // Statuses the user cannot resolve get no dialog and no other handling.
  if (googleApiAvailability.isUserResolvableError(status)) {
    showPlayServicesErrorDialog(activity, status)
  }
}

fun isPlayServicesAvailable(activity: Activity): Boolean {
  val googleApiAvailability = GoogleApiAvailability.getInstance()
  val result = googleApiAvailability.isGooglePlayServicesAvailable(activity)
  val isAvailable = result == ConnectionResult.SUCCESS
  Logger.log("GoogleApiAvailability", "isGooglePlayServicesAvailable isAvailable=${isAvailable}")
  return isAvailable
}

fun showPlayServicesErrorDialog(activity: Activity, code: Int) {
  Logger.log("GoogleApiAvailability", "showGooglePlayServicesAvailabilityErrorDialog")
  val googleApiAvailability = GoogleApiAvailability.getInstance()
  // 1002 is the request code reported back for the resolution dialog
  val errorDialog =
    googleApiAvailability.getErrorDialog(activity, code, 1002)
  // getErrorDialog can return null, and then nothing is shown.
  errorDialog?.show()
}
