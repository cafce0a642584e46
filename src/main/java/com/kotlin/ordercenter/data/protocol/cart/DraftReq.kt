package com.kotlin.ordercenter.data.protocol.cart

import com.kotlin.base.common.BaseConstant

/**
 * 草稿订单查询
 */
data class DraftReq(
    var draftId: Long? = null,
    var orderType: String? = BaseConstant.orderType
)
