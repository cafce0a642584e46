package com.kotlin.purchaseorder.data.protocol.cart

import com.kotlin.base.common.BaseConstant

/**
 * 草稿请求实体类
 */
data class DraftReq (

    var draftId: Long? = null, // 草稿ID
    var orderType: String? = BaseConstant.orderType // 订单类型，默认取常量配置
)
