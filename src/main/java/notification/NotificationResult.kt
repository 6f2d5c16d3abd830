package notification

import android.app.Notification

/**
 * A posted (or built) notification together with its id, as handed to Service.startForeground.
 * Older names in the tree: ForegroundNotification, ForegroundNotice.
 */
class NotificationResult(val id: Int, val notification: Notification)
