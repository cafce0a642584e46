/*
 * Models one serializable price quote, reads isDefault through IntTypeAdapter with
 * BooleanStringType.FALSE.number as its default, and adds a field-by-field copy.
 */
package com.kotlin.base.data.protocol.goods.detail

import com.kotlin.base.data.net.IntTypeAdapter
import com.kotlin.base.data.utils.BooleanStringType
import com.google.gson.annotations.JsonAdapter
import java.io.Serializable

/**
 * 报价信息
 */
data class PriceBean(
    var price: String? = null,
    var priceId: Long? = null,
    var priceType: String? = null,
    var priceTypeId: Long? = null,
    var unitId: Long? = null,
    var unitName: String? = null,
    @JsonAdapter(IntTypeAdapter::class)
    var isDefault: Int? = BooleanStringType.FALSE.number,    //是否是默认报价
    var selected: Boolean? = null,
) : Serializable

/**
 * Fields are Strings, boxed numbers and a Boolean, so copying references yields an independent
 * object; any new property must be copied here or it keeps its default.
 */
fun PriceBean.copyDeep(): PriceBean{
    val copy = PriceBean()
    copy.price = this.price
    copy.priceId = this.priceId
    copy.priceType = this.priceType
    copy.priceTypeId = this.priceTypeId
    copy.unitId = this.unitId
    copy.unitName = this.unitName
    copy.isDefault = this.isDefault
    copy.selected = this.selected
    return copy
}
