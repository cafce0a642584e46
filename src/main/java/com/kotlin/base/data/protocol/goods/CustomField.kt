package com.kotlin.base.data.protocol.goods

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 商品自定义模板、属性
 */
data class CustomField(
    var fieldId: Long? = null,//自定义属性模板id
    var value: String? = null,//自定义属性内容
    var fieldName: String? = null,//自定义属性名称
    var fieldIndex: Long? = null,//自定义属性序号
    @SerializedName("display", alternate = ["isDisplay"])
    var display: Int? = null//是否显示
) : Serializable

/**
 * Every field holds a Long, String or Int, which cannot be changed in place, so copying them gives
 * a fully separate object: reassigning a field on either one leaves the other unchanged.
 */
fun CustomField.copyDeep(): CustomField {
    val copyO = CustomField()
    copyO.apply {
        fieldId = this@copyDeep.fieldId
        value = this@copyDeep.value
        fieldName = this@copyDeep.fieldName
        fieldIndex = this@copyDeep.fieldIndex
        display = this@copyDeep.display
    }
    return copyO
}
