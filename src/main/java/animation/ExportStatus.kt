package animation

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens this app's page in the app market (SetProfile's update dialog). */
class ExportStatus(private val context: Context) {

    fun open() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
