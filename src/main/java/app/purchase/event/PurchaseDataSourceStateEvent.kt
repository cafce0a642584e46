/*
 * Immutable event holding one availability flag; equality compares only that flag.
 */
package app.purchase.event

data class PurchaseDataSourceStateEvent(
    val available: Boolean
)
