/*
 * Holds one billing product entry: an SKU string with period, count, price text, an active flag, a
 * title and descriptions, a showOrder value, an SKU type and a purchased flag that defaults to
 * false.
 */
package app.data.model

data class KeywordIaBillingData(
    val id: Int?,
    val googleSku: String,
    val period: Int,
    val count: Int,
    val price: String,
    val active: Boolean,
    val title: String,
    val priceDescription: String,
    val showOrder: Int,
    val periodDescription: String,
    val skuType: String,
    val purchased: Boolean = false
) {

    /**
     * Labels use underscored names, and the purchased field is printed under the label purshesed.
     */
    override fun toString(): String {
        return "KeywordIaBillingData(" +
                "_id=$id, " +
                "google_sku=$googleSku, " +
                "period=$period, " +
                "count=$count, " +
                "price=$price, " +
                "active=$active, " +
                "title=$title, " +
                "price_description=$priceDescription, " +
                "show_order=$showOrder, " +
                "period_description=$periodDescription, " +
                "sku_type=$skuType, " +
                "purshesed=$purchased" +
                ")"
    }
}
