package billing

/** State of a purchase flow started with [BillingManager.launchBillingFlow]. */
enum class BillingState { NONE, IN_PROCESS, DONE, ALREADY_OWNED, ERROR }

/** State of the connection to Play Billing: DONE once the purchases of both product types were queried. */
enum class BillingConnectionState { NONE, IN_PROCESS, DONE }

enum class QueryPhase { NONE, IN_PROCESS }

/** The purchase query in progress and the product type ("subs" / "inapp") it asked for. */
data class QueryState(val phase: QueryPhase, val productType: String? = null)
