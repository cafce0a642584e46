package com.kotlin.base.data.protocol.order

import java.io.Serializable

/**
 * @description: 订单搜索 开始和结束时间
 **/
data class OrderListReqTime(var endedAt: String? = null, var startedAt: String? = null) :
    Serializable
