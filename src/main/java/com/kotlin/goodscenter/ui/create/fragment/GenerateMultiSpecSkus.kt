package com.kotlin.goodscenter.ui.create.fragment

import app.goods.edit.SkuGenerator
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.goodscenter.data.protocol.AttrBeanInfo

/**
 * Unlike buildMultiSkuList, no fields are copied from the original SKUs.
 */
fun GoodsBaseMesageFragment.generateMultiSpecSkus(attrBeanInfo: AttrBeanInfo): ArrayList<Sku>? {
    return SkuGenerator.generateSkus(attrBeanInfo)
}
