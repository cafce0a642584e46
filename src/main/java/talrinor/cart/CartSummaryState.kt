/*
 * Holds a cart summary result plus mutable counts and labels. The counts start at -1 and the
 * labels start empty until callers assign them.
 */
package talrinor.cart

import com.zenvidex.xstore.talrinor.home.data.network.response.CartSummaryResult

class CartSummaryState(
    var summary: CartSummaryResult
) {
    var itemCount: Int = -1
    var maxItemCount: Int = -1
    var itemLabel: String = ""
    var stockCount: Int = -1
    var stockLabel: String = ""
    var priceCount: Int = -1
    var priceLabel: String = ""
    var couponCount: Int = -1
    var couponLabel: String = ""
}
