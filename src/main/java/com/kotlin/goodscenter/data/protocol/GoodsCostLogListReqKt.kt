/*
 * Copies a list request field by field so the copy can be changed without altering the source
 * request.
 */
@file:JvmName("GoodsCostLogListReqKt")

package com.kotlin.goodscenter.data.protocol

inline fun GoodsCostLogListReq.copyDeep(): GoodsCostLogListReq {
    val dest = GoodsCostLogListReq()
    dest.goodsId = this.goodsId
    dest.salesman = this.salesman
    // The time range is copied through its own copyDeep, so edits to the copy's range stay out of
    // the source.
    dest.timeRange = this.timeRange?.copyDeep()
    dest.type = this.type
    dest.limit = this.limit
    dest.after = this.after
    dest.staffName = this.staffName
    dest.quickTimeTagId = this.quickTimeTagId

    return dest
}
