/*
 * Deep-copies an Attr by passing each option through Option.copyDeep into a new list; a null
 * option list becomes an empty list.
 */
@file:JvmName("AttrKt")

package com.kotlin.base.data.protocol.goods.edit

fun Attr.copyDeep(): Attr {
    val attr = Attr()
    attr.attrId = attrId
    attr.attrName = attrName
    val options = java.util.ArrayList<Option>()
    this.options?.forEach {
        options.add(it.copyDeep())
    }
    attr.options = options
    return attr
}
