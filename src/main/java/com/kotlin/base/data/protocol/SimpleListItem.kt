package com.kotlin.base.data.protocol

import com.kotlin.base.data.protocol.goods.detail.PriceBean
import com.kotlin.base.data.protocol.goods.edit.Price
import java.io.Serializable
import java.util.ArrayList

/**
 * 列表项类
 */
data class SimpleListItem(
    /**
     * 列表项的id
     */
    var id: String? = null,
    var type: Int? = null,
    /**
     * 列表项的显示值
     */
    var value: String? = null,
    /**
     * 列表项是否被选中标识
     */
    var select: Boolean = false,
    /**
     * 列表项是否是默认项
     */
    var isDefault: Boolean = false,
    var selectLeftIcon: Int? = null,
    var titleText: CharSequence? = null,
    var voiceText: CharSequence? = null,
    var moreText: String? = null,
    var unitText: CharSequence? = null,
    var editText: CharSequence? = null,
    var content: String? = null,
    //排序
    var sort: Int? = null,
    var priceList: ArrayList<Price>? = null,
    //表单字段类型
    var field_type: Int? = null,
    var subValue: String? = null,
    //商品详情价格
    var priceBean: PriceBean? = null,
    var selectPriceId: String? = null,
    var enableSelect: Boolean = true,
    var mergeAttr: Boolean? = false,
    var barcodeType: String? = null, //条码类型
    var packageSpecShowUnit: String? = null,
    var viceText: String? = null,
) : Serializable
