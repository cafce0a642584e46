package com.kotlin.ordercenter.data.protocol.cart

import com.kotlin.base.common.BaseConstant

/**
 * 我常购买和最近购买标签页数据
 */
class RecentGoodsCategoriesReq(
    var businessId: Long? = null,
    var orderType: String? = BaseConstant.orderType
)
