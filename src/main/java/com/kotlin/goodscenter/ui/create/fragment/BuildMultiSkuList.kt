package com.kotlin.goodscenter.ui.create.fragment

import app.goods.edit.SkuGenerator
import app.goods.edit.SkuMatcher
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.goodscenter.data.protocol.AttrBeanInfo

// Generated SKUs keep id, inventory, version and status of the matching original SKU.
fun GoodsBaseMesageFragment.buildMultiSkuList(newAttrBeanInfo: AttrBeanInfo): ArrayList<Sku>? {
    val attrSkuList = SkuGenerator.generateSkus(newAttrBeanInfo)
    val originSkuList = goodsAddBean?.originGoodsBean?.skus
    attrSkuList?.forEach { newSku ->
        val ori = SkuMatcher.findMatchingSku(newSku, originSkuList)
        // An original without a skuId counts as no match, so the new SKU's id is cleared.
        if (null != ori?.skuId) {
            newSku.skuId = ori.skuId
            newSku.inventory = ori.inventory
            newSku.ver = ori.ver
            newSku.status = ori.status
        } else {
            newSku.skuId = null
        }
    }
    // Null when the generator returns null.
    return attrSkuList
}
