package com.kotlin.goodscenter.ui.create.scan.stock.request

/**
 * 取消绑定物流公司
 */
data class UnBindLogisticsCodeRequest(var logisticsInfoId: String,
                                      var orderId: Long)
