package com.kotlin.goodscenter.data.protocol.event

import com.kotlin.goodscenter.data.protocol.GoodsCostLogListReq

/**
 * 商品成本日志过滤
 */
class GoodsCostFilterEvent(
        var goodsCostLogListReq: GoodsCostLogListReq,
        var from: String? = null
)
