/*
 * Holds one purchasable product's ids and its keyword, week and month counts as read-only values.
 * It defines value equality and a matching hash, so two instances with the same fields compare
 * equal and can serve as map keys or set members.
 */
package com.zalneren.callsautoresponder.screen

class PurchaseData(
    val productId: String,
    val planId: String? = null,
    val productType: String? = null,
    val keywordCount: Int = 0,
    val weekCount: Int = 0,
    val monthCount: Int = 0
) {
    /**
     * Null planId or productType print as "null".
     */
    override fun toString(): String {
        return "PurchaseData{" +
                "productId:" +
                this.productId +
                " planId:" +
                this.planId +
                " productType:" +
                this.productType +
                " keywordCount:" +
                this.keywordCount +
                " weekCount:" +
                this.weekCount +
                " monthCount:" +
                this.monthCount +
                "}"
    }

    /**
     * Equal only when all six properties match. Two null planIds count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PurchaseData) {
            return false
        }
        if (productId != other.productId) {
            return false
        }
        if (planId != other.planId) {
            return false
        }
        if (productType != other.productType) {
            return false
        }
        if (keywordCount != other.keywordCount) {
            return false
        }
        if (weekCount != other.weekCount) {
            return false
        }
        return monthCount == other.monthCount
    }

    /**
     * This is the usual multiply-by-31 hash over the same six properties equals uses. With both
     * nullable fields null and all counts 0, the result is productId's hash times 31^5, that is
     * 28629151, with Int overflow wrapping.
     */
    override fun hashCode(): Int {
        var result = productId.hashCode()
        result = 31 * result + (planId?.hashCode() ?: 0)
        result = 31 * result + (productType?.hashCode() ?: 0)
        result = 31 * result + keywordCount
        result = 31 * result + weekCount
        result = 31 * result + monthCount
        return result
    }
}
