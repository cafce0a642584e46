package com.kotlin.ordercenter.data.protocol.order

/**
 * description ： 订单统计结果实体类
 */
data class OrderStatisticsResult(
    val baseUnitNumbers: Double,//基本单位毛重合计
    val debitAmount: Double,//挂账金额合计
    val goodsAmount: Double,//销售金额合计
    val goodsKinds: Int,//商品种数累计
    val offerAmount: Double,//优惠金额合计
    val orderAmount: Double,//实收金额合计
    val orderCount: Int,//订单数合计
    val receiptAmount: Double//应收金额合计
)
