package com.kotlin.business.data.finance

import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.order.OrderType

/**
 * isSell is computed once per instance: 1 when notificationSound equals the sales key, otherwise
 * 2.
 */
data class AccountReq(
    var status: Int? = 1,//"Integer 状态(-1.弃用；0.禁用；1.启用)"
    var isSell: Int? = if (BaseConstant.orderType == OrderType.sales.key) 1 else 2//	"Integer 帐号类型： 0未知 1销售 2  采购 3  资金"
)
