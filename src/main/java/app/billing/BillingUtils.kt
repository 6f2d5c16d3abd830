/*
 * Shows alert dialogs that report in-app billing results. showFinishInAppBillingDialog picks a
 * title from the success flag and a message from getMsgByBillingName, then shows an
 * AlertDialogFragment through the caller's FragmentManager. showOnlyOwnedDialog shows one fixed
 * informational dialog. Members sit in the companion object, so callers use them without an
 * instance.
 */
package app.billing

import androidx.fragment.app.FragmentManager
import app.dialogs.AlertDialogFragment
import logging.Logger
import com.zalneren.keywordmarketingautoresponder.R

abstract class BillingUtils {
    companion object Dialogs {
        private fun getMsgByBillingName(product: String, isSucess: Boolean): Int {
            Logger.d("UiConst", "getMsgByBillingName product=" + product + " isSucess=" + isSucess)
            // Only keyword products have result messages
            if (product.contains("keyword")) {
                if (isSucess) {
                    return R.string.billing_keyword_subscription_sucess
                } else {
                    return R.string.billing_keyword_subscription_failed
                }
            }
            // Any product name without "keyword" falls through to 0, meaning no message resource
            // is chosen.
            return 0
        }

        fun showFinishInAppBillingDialog(fragmentManager: FragmentManager,
                                         product: String?, success: Boolean) {
            Logger.d("BillingUtils","showFinishInAppBillingDialog product=" + product + " isSuccess=" + success)
            // A null product only gets logged, and no dialog is shown.
            if (product != null) {
                val title: Int
                val msg: Int
                if (success) {
                    title = R.string.info_title
                } else {
                    title = R.string.warning
                }

                // For example, product "keyword_monthly" with success false gives the failed
                // message under the warning title.
                msg = getMsgByBillingName(product, success)
                val builder = AlertDialogFragment.newInstance(33,
                        title, msg, R.string.btn_ok)
                builder.show(fragmentManager, "alertdialog")
            }
        }

        fun showOnlyOwnedDialog(fragmentManager: FragmentManager) {
            Logger.d("BillingUtils","showOnlyOwenedDialog")
            val builder = AlertDialogFragment.newInstance(88,
                    R.string.info_title, R.string.inapp_only_owened, R.string.btn_ok)
            builder.show(fragmentManager, "billing_owened_alertdialog")
        }
    }
}
