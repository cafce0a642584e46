/*
 * Describes an item's previous purchase and derives from it a last-time price entry and a scaled
 * price, both rounded to AppSettings.priceDecimal.
 */
package com.kotlin.base.data.protocol.cart

import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.data.protocol.goods.detail.PriceBean
import com.kotlin.base.ext.formatDecimal
import com.kotlin.base.ext.formatPrice
import java.io.Serializable

data class LastOrderInfo(
    var lastOrderDate: String? = null,
    var lastPrice: Double? = null,
    var lastUnitId: Long? = null,
    var lastUnitName: String? = null,
    var priceTypeId: Long? = null,
    /**
     * 本次采购数量
     */
    var number: Double? = null,
    var baseUnitNumber: Double? = null
) : Serializable {

    var lastPriceBean: PriceBean? = null
        get() {
            // Built once and then cached, so later edits to lastPrice or lastUnitId leave an
            // already returned entry unchanged.
            if (field == null) {
                val priceBean = PriceBean()
                priceBean.priceTypeId = PurchasePriceType.LASTTIME_PRICE.priceTypeId
                //上次进价数据 四舍五入，保留设置的小数位数
                priceBean.price = (lastPrice ?: "").toString().formatPrice(AppSettings.priceDecimal)
                priceBean.unitId = lastUnitId
                field = priceBean
            }
            return field
        }

    /**
     * Price times quantity divided by base units, e.g. 10 × 6 ÷ 3 = 20 before rounding; a missing
     * price or quantity counts as 0, a missing base as 1.
     */
    val lastSmallPrice: String
        get() = ((lastPrice ?: 0.0) * (number ?: 0.0) / (baseUnitNumber ?: 1.0)).toString()
            .formatDecimal(AppSettings.priceDecimal)

}

/**
 * Copies the seven constructor fields; the cached price entry starts empty and is rebuilt on first
 * read.
 */
fun LastOrderInfo.copyDeep(): LastOrderInfo {
    val obj = LastOrderInfo()
    obj.lastOrderDate = lastOrderDate
    obj.lastPrice = lastPrice
    obj.lastUnitId = lastUnitId
    obj.lastUnitName = lastUnitName
    obj.priceTypeId = priceTypeId
    obj.number = number
    obj.baseUnitNumber = baseUnitNumber
    return obj
}
