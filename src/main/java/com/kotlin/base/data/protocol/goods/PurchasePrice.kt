/*
 * Describes a per-unit purchase price and turns it into a PriceBean labelled as the cost price.
 */
package com.kotlin.base.data.protocol.goods

import com.kotlin.base.data.protocol.goods.detail.PriceBean

import java.io.Serializable

data class PurchasePrice(
    var conversionNumber: Double? = null, //辅助单位换算关系
    var price: String? = null, //价格
    var unitId: Long? = null, //单位ID
    var unitName: String? = null //单位名称
) : Serializable {
    fun convert2PriceBean(): PriceBean {
        val bean = PriceBean()
        // -2 matches the id of PurchasePriceType.COST_PRICE, and a null price becomes "0".
        bean.priceTypeId = -2L
        bean.price = price ?: "0"
        bean.unitId = unitId
        bean.unitName = unitName
        bean.priceType = "成本价"
        return bean
    }
}
