/*
 * Serializable goods display settings; every property is nullable and starts null, including the
 * price types and the separate list and detail column sets.
 */
package com.kotlin.altaria.data.protocol.goods

import com.kotlin.base.data.protocol.goods.PriceTypeBean

import java.io.Serializable

class GoodsDisplayConfig : Serializable {
    var underlinedPriceId: Long? = null
    var listLayoutStyle: Int? = null
    var displayBarCode: Int? = null
    var priceTypes: List<PriceTypeBean>? = null
    var displayColumnList: List<DisplayColumn>? = null
    var displayColumnDetail: List<DisplayColumn>? = null
}
