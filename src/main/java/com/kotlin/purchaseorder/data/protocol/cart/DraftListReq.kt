package com.kotlin.purchaseorder.data.protocol.cart

import com.kotlin.base.common.BaseConstant

/**
 * 草稿列表请求实体类
 * 用于获取订单草稿列表的请求参数
 */
class DraftListReq (

    var orderType: String? = BaseConstant.orderType, // 订单类型，默认取常量配置
    var limit: Long? = 20, // 限制返回数量，默认为20条
    var after: String? = null // 分页游标
)
