package com.kotlin.marketing.data.protocol.client

/**
 * 互动日志详情-回执参数
 */
data class InteractionLogsDetail(
    // 电话
    var phone: Phone? = null,
    // 添加客户、绑定客户经理
    var follow: Follow? = null,
    // 专营员下单
    var staffOrder: StaffOrder? = null,
    // 客户下单
    var clientOrder: ClientOrder? = null,
    // 到店信息
    var visitMall: VisitMall? = null,
    // 到店扫货
    var visitGoods: VisitGoods? = null,
)
