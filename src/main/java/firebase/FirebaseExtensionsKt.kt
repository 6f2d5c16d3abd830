/*
 * Adds an extension on Firebase that returns the default FirebaseApp instance.
 */
package firebase

import com.google.firebase.FirebaseApp
import com.google.firebase.ktx.Firebase

fun Firebase.getFirebaseApp(): FirebaseApp = FirebaseApp.getInstance()
