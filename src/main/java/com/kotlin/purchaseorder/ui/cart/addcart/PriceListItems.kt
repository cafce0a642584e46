/*
 * Fills a spinner item's unit and price options from the goods detail, pricing against the
 * fragment's purchase price list.
 */
package com.kotlin.purchaseorder.ui.cart.addcart

import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.purchaseorder.data.protocol.item.SpinnerSelectEditItemBean

internal fun AddCartFragment.fillPriceListItems(
    bean: SpinnerSelectEditItemBean?,
    goodsDetail: GoodsDetailBean
) {
    // With a null bean neither builder runs, since safe-call assignment skips its right side.
    bean?.unitList = buildUnitItems(goodsDetail)
    bean?.priceList =
        buildPriceItems(goodsDetail, priceTypeListInfo?.purchasePriceList)
}
