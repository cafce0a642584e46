/*
 * Builds new search-request objects from existing ones so a copy can be changed without touching
 * the source. The time range gets its own new object and the warehouse ids get a new list. Two
 * fields are reset instead of copied.
 */
package com.kotlin.base.data.protocol.order

/**
 * @description: 扩展
 **/
fun OrderListReq.copyDeep(): OrderListReq {
    val orderListReq = OrderListReq()
    orderListReq.orderStatus = this.orderStatus
    orderListReq.payStatus = this.payStatus
    orderListReq.source = this.source
    orderListReq.staffId = this.staffId
    // A null time stays null. Otherwise the copy gets a fresh OrderListReqTime, so editing its
    // dates leaves the original unchanged.
    orderListReq.time = this.time?.copyDeep()
    orderListReq.limit = this.limit
    orderListReq.after = this.after
    orderListReq.keyWord = this.keyWord
    orderListReq.clientId = this.clientId
    orderListReq.clientIds = this.clientIds
    orderListReq.searchSource = this.searchSource
    orderListReq.goodsId = this.goodsId
    orderListReq.showGoodsThumb = this.showGoodsThumb
    // A new ArrayList is built from the source's entries, so adding or removing warehouses on the
    // copy does not change the original's list.
    orderListReq.warehouseIds = ArrayList(this.warehouseIds)
    orderListReq.stockStatus = this.stockStatus
    orderListReq.orderStatusList = this.orderStatusList
    orderListReq.searchScope = this.searchScope
    orderListReq.isClaim = this.isClaim
    // These two fields are always cleared rather than copied, so the copy keeps the time range but
    // not these two values.
    orderListReq.quickTimeTagId = null
    orderListReq.isCustomTime = null
    return orderListReq
}

fun OrderListReqTime.copyDeep(): OrderListReqTime {
    val orderListReqTime = OrderListReqTime()
    orderListReqTime.endedAt = this.endedAt
    orderListReqTime.startedAt = this.startedAt
    return orderListReqTime
}
