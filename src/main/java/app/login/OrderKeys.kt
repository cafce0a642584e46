/*
 * Holds the string keys "order_id" and "order_price" as shared constants.
 */
package app.login

class OrderKeys {
    companion object {
        const val ORDER_ID = "order_id"
        const val ORDER_PRICE = "order_price"
    }
}
