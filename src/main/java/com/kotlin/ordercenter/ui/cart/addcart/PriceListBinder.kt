/*
 * Fills a spinner bean's unit and price options from a goods record, using the fragment's builders
 * and its price-type list.
 */
package com.kotlin.ordercenter.ui.cart.addcart

import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.ordercenter.data.protocol.item.SpinnerSelectEditItemBean
import kotlin.jvm.internal.Ref

internal fun bindPriceLists(
    spinnerSelectEditItemBean: Ref.ObjectRef<SpinnerSelectEditItemBean?>,
    fragment: AddCartFragment,
    goodsEditBean: GoodsEditBean
) {
    // The bean sits in a Ref holder shared with the caller; when element is null, neither list is
    // built nor assigned.
    spinnerSelectEditItemBean.element?.unitList = fragment.buildUnitItemsOf(goodsEditBean)
    spinnerSelectEditItemBean.element?.priceList = fragment.getPriceItems(
        goodsEditBean,
        fragment.getPriceTypeListInfo()
    )
}
