/*
 * Pairs a request state with promo code data, which may be absent.
 */
package app.viewmodel

data class PromoCodeDataEvent(val itemState: RequestState, val promoCodeData: PromoCodeData?)
