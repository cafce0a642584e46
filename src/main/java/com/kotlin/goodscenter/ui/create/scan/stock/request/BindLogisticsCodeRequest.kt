/*
 * Carries a tracking number, the carrier's code and name, and the order id to bind them to.
 */
package com.kotlin.goodscenter.ui.create.scan.stock.request

data class BindLogisticsCodeRequest(
        var logisticsCode: String,// 物流单号
        var shipperCode: String,// 物流公司编码
        var shipperName: String,// 物流公司名称
        var orderId: Long// 出库单id
)
