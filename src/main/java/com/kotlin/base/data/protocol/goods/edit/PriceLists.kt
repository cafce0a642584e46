/*
 * Holds a list of Price entries together with a unit id and unit reference. copyDeep builds a new
 * PriceLists and copies each Price through its own copyDeep.
 */
package com.kotlin.base.data.protocol.goods.edit

/**
 * 价格明细
 *
 */
data class PriceLists(

        var prices: ArrayList<Price>? = null,
        var unitId: Long? = null,
        var unitRef: String? = null
) : java.io.Serializable

fun PriceLists.copyDeep(): PriceLists {
    val list = PriceLists()
    list.run {
        // A null prices list comes out as an empty list in the copy, not as null.
        val listValue = ArrayList<Price>()
        this@copyDeep.prices?.forEach {
            listValue.add(it.copyDeep())
        }
        prices = listValue
        unitId = this@copyDeep.unitId
        unitRef = this@copyDeep.unitRef
    }
    return list
}
