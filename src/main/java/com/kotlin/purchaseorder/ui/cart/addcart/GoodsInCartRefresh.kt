/*
 * Builds the price list from the loaded goods detail, then passes its cart data to
 * onGoodsInCartResult, a second time when a last price exists.
 */
package com.kotlin.purchaseorder.ui.cart.addcart

internal suspend fun AddCartFragment.refreshGoodsInCartAfterInit() {
    // Throws NullPointerException when goodsDetail is still unset.
    val detail = this.goodsDetail!!
    this.initPriceListView(detail)
    this.goodsDetail?.goodsInCart?.let { goodsInCart ->
        this.onGoodsInCartResult("web/order-srv/v1/Common/GoodsInCart", goodsInCart)
        goodsInCart.lastOrderInfo?.let { lastOrderInfo ->
            lastOrderInfo.lastPrice?.let { lastPrice ->
                lastPrice.toDouble()
                this.onGoodsInCartResult("web/order-srv/v1/Common/GoodsInCart", goodsInCart)
            }
        }
    }
}
