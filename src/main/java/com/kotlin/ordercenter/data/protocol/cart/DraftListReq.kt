package com.kotlin.ordercenter.data.protocol.cart

import com.kotlin.base.common.BaseConstant

/**
 * 查询草稿列表
 */
class DraftListReq(
    var orderType: String? = BaseConstant.orderType,
    var limit: Long? = 20L,
    var after: String? = null
)
