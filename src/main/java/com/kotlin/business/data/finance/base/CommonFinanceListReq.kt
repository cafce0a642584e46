/*
 * Serializable, mutable filter for finance list queries: user, limit/offset paging, creation-time
 * range, quick time tag and custom-range flag.
 */
package com.kotlin.business.data.finance.base

import java.io.Serializable

data class CommonFinanceListReq(
    var userId: Long? = null,
    var limit: Int? = null,
    var offset: Int? = null,
    var startCreateAt: String? = null,
    var endCreateAt: String? = null,
    var quickTimeTagId: String? = null,
    var isCustomTime: Boolean? = false
) : Serializable {
    /** The custom-range flag under the name the filter screens set it by. */
    var customTime: Boolean?
        get() = isCustomTime
        /**
         * Renamed on the JVM because isCustomTime already compiles to a setCustomTime setter, so
         * Java callers use putCustomTime.
         */
        @JvmName("putCustomTime") set(value) { isCustomTime = value }
}

/**
 * Copies every field; all are immutable values, so later edits to either object never affect the
 * other.
 */
fun CommonFinanceListReq.copyDeep(): CommonFinanceListReq {
    val commonFinanceListReq = CommonFinanceListReq()
    commonFinanceListReq.userId = this.userId
    commonFinanceListReq.limit = this.limit
    commonFinanceListReq.offset = this.offset
    commonFinanceListReq.startCreateAt = this.startCreateAt
    commonFinanceListReq.endCreateAt = this.endCreateAt
    commonFinanceListReq.quickTimeTagId = this.quickTimeTagId
    commonFinanceListReq.isCustomTime = this.isCustomTime
    return commonFinanceListReq
}
