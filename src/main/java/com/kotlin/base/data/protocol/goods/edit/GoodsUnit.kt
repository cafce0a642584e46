/*
 * Holds one goods unit as a serializable bean: its conversion number, default flag, id and name,
 * with an extension that builds a separate copy field by field.
 */
package com.kotlin.base.data.protocol.goods.edit

import java.io.Serializable

/**
 * isDefault starts as false while the other fields start as null, so a no-argument instance reads
 * as a non-default unit.
 */
data class GoodsUnit @JvmOverloads constructor(
    /**
     * conversionNumber
     */
    var conversionNumber: Double? = null,

    /**
     * isDefault
     */
    var isDefault: Boolean? = false,

    /**
     * unitId
     */
    var unitId: Long? = null,

    /**
     * unitName
     */
    var unitName: String? = null
) : Serializable
/**
 * Every field is an immutable boxed value or String, so plain assignment gives a copy that shares
 * nothing mutable.
 */
fun GoodsUnit.copyDeep(): GoodsUnit {
    val bean = GoodsUnit()

    bean.conversionNumber = this.conversionNumber
    bean.isDefault = this.isDefault
    bean.unitId = this.unitId
    bean.unitName = this.unitName
    return bean

}
