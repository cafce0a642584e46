package com.kotlin.purchaseorder.data.protocol.cart

import com.kotlin.base.common.BaseConstant

/**
 * 获取补货中心类目合集
 * @param orderType 默认采购单
 * @param businessId 客户Id
 * */
class RecentGoodsCategoriesReq(
    var businessId:Long? = null,
    var orderType: String? = BaseConstant.orderType
)
