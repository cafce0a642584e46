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
    var display: Int? = null,//是否显示
    var inputType: String? = null,//输入方式 CustomFieldType
    var enabled: Boolean? = null,//是否启用
    var options: MutableList<String>? = null//可选项（选项输入时）
) : Serializable

/**
 * The options list is copied; the other fields hold values that cannot be changed in place, so the
 * copy is fully separate from the original.
 */
fun CustomField.copyDeep(): CustomField {
    val copyO = CustomField()
    copyO.apply {
        fieldId = this@copyDeep.fieldId
        value = this@copyDeep.value
        fieldName = this@copyDeep.fieldName
        fieldIndex = this@copyDeep.fieldIndex
        display = this@copyDeep.display
        inputType = this@copyDeep.inputType
        enabled = this@copyDeep.enabled
        options = this@copyDeep.options?.toMutableList()
    }
    return copyO
}
