package com.kotlin.goodscenter.ui.create.fragment

import com.kotlin.goodscenter.data.protocol.event.GoodsSkuOnSaleChangeEvent

internal fun GoodsBaseMesageFragment.handleSkuOnSaleChange(event: GoodsSkuOnSaleChangeEvent) {
    // The same event updates the original, edited and selected SKU lists; detail SKUs are updated
    // separately.
    updateSkuOnSale(
        event,
        goodsAddBean?.originGoodsBean?.skus,
        goodsAddBean?.goodsEditBean?.skus,
        goodsAddBean?.goodsAttrBean?.selectSkuList
    )
    updateSkuDetailOnSale(event, goodsAddBean?.goodsDetailBean?.skus)
}
