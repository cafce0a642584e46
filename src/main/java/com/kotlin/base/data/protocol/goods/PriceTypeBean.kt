package com.kotlin.base.data.protocol.goods

import com.kotlin.base.data.protocol.goods.edit.Price

import java.io.Serializable
import java.util.ArrayList

/**
 * 价格策略列表
 */
data class PriceTypeBean(
    var enabled: Boolean? = false, //是否启用
    var isDefault: Boolean? = false, //是否默认
    var priceIndex: Long? = null, //优先级 0 为最低 数字越大 优先级越高
    var priceName: String? = null, //策略名称
    var priceTypeId: Long? = null, //价格策略id
    var isSelect: Boolean? = null, //本地记录是否选中
    var defaultPriceName: String? = null, //默认的价格名
    var priceList: ArrayList<Price>? = null, //单位阶别价格
    var isInGoodsBean: Boolean? = null //用于商品单据表体选择采购单位
) : Serializable
