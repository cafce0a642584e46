package com.kotlin.base.data.protocol.setting

import com.kotlin.base.data.protocol.goods.CustomField

/**
 * 商品自定义属性列表
 */
data class CustomFieidListInfo(var fields: MutableList<CustomField>? = null)
