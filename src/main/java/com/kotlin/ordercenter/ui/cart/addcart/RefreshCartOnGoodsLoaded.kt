/*
 * Runs when goods data arrives: shows its SKU list, applies cached authorization elements and
 * requests fresh ones, then builds the price list and applies the goods-in-cart result in a
 * coroutine.
 */
package com.kotlin.ordercenter.ui.cart.addcart

import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.business.utils.AuthorizationCache
import kotlinx.coroutines.launch

internal class RefreshCartOnGoodsLoaded(
    private val fragment: AddCartFragment
) : (GoodsEditBean) -> Unit {
    override fun invoke(goodsEditBean: GoodsEditBean) {
        fragment.showSkuListViewOf(goodsEditBean)
        fragment.setAuthorizationElements(
            AuthorizationCache.getAuthorizationElements(AuthorizationPages.addCartDetailPage.pageName)
        )
        fragment.requestAuthElements("web/ucenter-srv/v0/auth/elements")
        // Inside the coroutine the price list is initialised first, and only then is the cart
        // result applied.
        fragment.launch {
            // This reads goods detail from the fragment, not the invoked bean; a missing detail
            // passes null.
            fragment.initPriceListViewAsync(fragment.getGoodsDetail()?.goodsEditBean)
            // Skipped entirely when there is no goods-in-cart data.
            fragment.getGoodsDetail()?.goodsInCart?.let {
                fragment.onGoodsInCartResult("web/order-srv/v1/Common/GoodsInCart", it)
                //存在上次订单价格时再刷新一次
                if (it.lastOrderInfo?.lastPrice?.toDouble() != null) fragment.onGoodsInCartResult("web/order-srv/v1/Common/GoodsInCart", it)
            }
        }
    }
}
