package com.kotlin.base.data.protocol.order

import com.kotlin.base.data.protocol.user.Address

import java.io.Serializable

/**
 * 订单列表 bean
 */
data class OrderBean(
    var business: Business? = null,
    var createdAt: String? = null,
    var goodsKind: Long? = null,
    var orderAmount: String? = null,
    var orderId: Long? = null,
    var orderNumber: String? = null,
    var oweAmount: String? = null,
    var paidAmount: String? = null,
    var payStatus: String = PayStatus.anyPayStatus.key,
    var remark: String? = null,
    var staffName: String? = null,
    var stockStatus: String = StockStatus.anyStockStatus.key,
    var goodsThumb: List<String>? = null,
    var discountRate: String? = null,
    var grossProfit: String? = null,
    var offer: String? = null,
    var orderStatus: String? = OrderStatus.anyOrderStatus.key,
    var source: String? = null,
    var totalGoodsNumber: String? = null,
    var address: Address? = null,
    var warehouseId: Long? = null,
    var warehouseName: String? = null,
    var printTimes: Int? = null,
    var businessAt: String? = null,
    var attachmentTotal: Int? = null,
    @Transient var isCheck: Boolean = false
) : Serializable
