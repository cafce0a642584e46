/*
 * Event value that carries whether the sale data source is available.
 */
package app.sale

data class SaleDataSourceStateEvent(
    val available: Boolean
)
