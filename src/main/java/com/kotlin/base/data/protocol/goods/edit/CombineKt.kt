/*
 * Copies a Combine field by field into a new instance, so that changing the copy's fields leaves
 * the original unchanged.
 */
@file:JvmName("CombineKt")

package com.kotlin.base.data.protocol.goods.edit

fun Combine.copyDeep(): Combine{
    val new = Combine()
    new.attrId = this.attrId
    new.optionId = this.optionId
    new.value = this.value
    return new
}
