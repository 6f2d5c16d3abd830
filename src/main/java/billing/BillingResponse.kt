package billing

import com.android.billingclient.api.BillingClient.BillingResponseCode

/** Classifies a Play Billing response code. */
class BillingResponse(private val code: Int) {
    val isOk: Boolean
        get() = code == BillingResponseCode.OK

    /** Errors that may pass when the request is sent again. */
    val isRecoverableError: Boolean
        get() = code in setOf(
            BillingResponseCode.ERROR,
            BillingResponseCode.SERVICE_DISCONNECTED,
            BillingResponseCode.NETWORK_ERROR,
        )

    /** Errors that the same request will meet again. */
    val isNonRecoverableError: Boolean
        get() = code in setOf(
            BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingResponseCode.BILLING_UNAVAILABLE,
            BillingResponseCode.DEVELOPER_ERROR,
        )

    /** Errors about the item or feature itself. */
    val isTerminalError: Boolean
        get() = code in setOf(
            BillingResponseCode.ITEM_UNAVAILABLE,
            BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingResponseCode.ITEM_ALREADY_OWNED,
            BillingResponseCode.ITEM_NOT_OWNED,
            BillingResponseCode.USER_CANCELED,
        )
}
