package com.kotlin.purchaseorder.data.protocol.cart

import com.kotlin.base.common.BaseConstant

import java.io.Serializable

/**
 * @param categoryId 一级类目ID
 * @param clientId 客户ID
 * @param after 分页时候用到
 * @param limit 默认可以传20
 * @param orderType 订单类型
 * */
data class RecentGoodsListReq(
    var clientId: Long? = null,
    var categoryId: Long? = null,
    var limit: Long? = 20,
    var after:String? = null,
    var orderType: String? = BaseConstant.orderType,
):Serializable
