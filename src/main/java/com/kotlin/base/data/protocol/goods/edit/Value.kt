/*
 * Holds an amount string, whose default is "0", with a unit id, a unit reference and a GoodsUnit.
 * copyDeep copies the GoodsUnit through its own copyDeep.
 */
package com.kotlin.base.data.protocol.goods.edit

import java.io.Serializable

/**
 * sku描述的具体字符串
 *
 */
data class Value(
        var amount: String? = "0",
        var unitId: Long? = null,

        var unitRef: String? = null
) : Serializable {
    //单位描述文字
    var goodsUnitRef: GoodsUnit? = null
}


fun Value.copyDeep(): Value {
    val value = Value()
    value.run {
        // A String is immutable, so sharing the reference is enough.
        amount = this@copyDeep.amount
        unitId = this@copyDeep.unitId
        unitRef = this@copyDeep.unitRef
        goodsUnitRef = this@copyDeep.goodsUnitRef?.copyDeep()
    }
    return value
}
