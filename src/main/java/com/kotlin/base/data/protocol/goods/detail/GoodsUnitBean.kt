/*
 * Holds one unit of a goods item with its conversion factor, plus a field-by-field copy so that
 * edits to the copy leave the source unchanged.
 */
package com.kotlin.base.data.protocol.goods.detail

import com.kotlin.base.data.net.IntTypeAdapter
import com.kotlin.base.data.utils.BooleanStringType
import com.google.gson.annotations.JsonAdapter
import java.io.Serializable

/**
 * When built in code, isDefault starts as BooleanStringType.FALSE.number; Gson reads it through
 * IntTypeAdapter.
 */
data class GoodsUnitBean(var conversionNumber: Double? = null,
                        @JsonAdapter(IntTypeAdapter::class)
                        var isDefault: Int? = BooleanStringType.FALSE.number,
                         var unitId: Long? = null,
                         var unitName: String? = null,
                         var selected: Boolean? = null): Serializable{



}

/**
 * All five fields hold immutable values, so the new instance shares no mutable state with the
 * source.
 */
fun GoodsUnitBean.copyDeep(): GoodsUnitBean {
        val goodsUnitBean = GoodsUnitBean()
        goodsUnitBean.conversionNumber = this.conversionNumber
        goodsUnitBean.isDefault = this.isDefault
        goodsUnitBean.unitId = this.unitId
        goodsUnitBean.unitName = this.unitName
        goodsUnitBean.selected = this.selected
        return goodsUnitBean

}
