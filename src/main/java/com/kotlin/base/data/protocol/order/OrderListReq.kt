/*
 * Carries the filters for an order-list query and is Serializable, so it can be passed whole. The
 * status filters start at the "any" keys of OrderStatus, PayStatus and StockStatus. The limit
 * starts at 30, time starts as a fresh OrderListReqTime, and warehouseIds starts as an empty
 * mutable list rather than null.
 */
package com.kotlin.base.data.protocol.order

import java.io.Serializable

data class OrderListReq(

    var orderStatus: String? = OrderStatus.anyOrderStatus.key, //模糊状态
    var payStatus: String? = PayStatus.anyPayStatus.key, //付款状态
    var source: String? = null, //订单来源
    var staffId: Long? = null, //操作人员
    var stockStatus: String? = StockStatus.anyStockStatus.key, //出库状态
    var time: OrderListReqTime? = OrderListReqTime(), //时间
    var limit: Long? = 30,
    var after: String? = null,
    var keyWord: String? = null,//模糊查询字段
    var clientId: Long? = null,
    var clientIds: List<Long>? = null,
    var showGoodsThumb: Boolean? = false,
    var searchSource: String? = null,
    var goodsId: Long? = null, //过滤商品的id
    var warehouseIds: MutableList<Int> = ArrayList(),
    var orderStatusList: List<String>? = null,
    var searchScope: List<String>? = null,
    var quickTimeTagId: String? = null,
    var isCustomTime: Boolean? = false,
    var isClaim: Boolean? = null, //认领的线上订单
) : Serializable {
    /** The custom-range flag under the name the order screens set it by. */
    var customTime: Boolean?
        get() = isCustomTime
        /**
         * The setter is renamed on the JVM because isCustomTime already compiles to setCustomTime,
         * and a second setter with that signature would clash.
         */
        @JvmName("putCustomTime") set(value) { isCustomTime = value }
}
