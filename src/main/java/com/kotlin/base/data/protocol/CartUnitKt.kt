/*
 * Returns a new CartUnit with the same three values, so later edits to either one stay separate.
 */
package com.kotlin.base.data.protocol

fun CartUnit.copyDeep(): CartUnit {
    val newUnit = CartUnit()
    newUnit.apply {
        newUnit.conversionNumber = this@copyDeep.conversionNumber
        newUnit.unitId = this@copyDeep.unitId
        newUnit.unitName = this@copyDeep.unitName
    }
    return newUnit
}
