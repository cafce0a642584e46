/*
 * Holds the nullable filter, sort and paging fields for a client list query. The companion builds
 * a default request, and copyDeep makes an independent copy so one request can be changed without
 * touching another.
 */
package com.kotlin.suppliercenter.data.protocol.client

import java.io.Serializable

data class ClientListReq(
    var createAtMin: String? = null,
    var createAtMax: String? = null,
    var tagId: Long? = null,
    var status: String? = null,
    var source: String? = null,
    var staffId: Long? = null,
    var orderBy: String? = null,
    var sort: String? = null,
    var keyword: String? = null,
    var page: Int = 1,
    var limit: Int? = 100,
    var quickTimeTagId: String? = null,

  ): Serializable {
    companion object {
        /**
         * Sets status "T" and sorts by createdAt descending; page stays 1 and limit stays 100.
         */
        fun buldClientListReq() = ClientListReq(status = "T",orderBy = "createdAt",sort = "desc")
    }
}
/**
 * Assigns each of the twelve fields by hand; all are Strings, Longs or Ints, so the copy shares no
 * mutable state with the source.
 */
fun ClientListReq.copyDeep():ClientListReq {
    var res = ClientListReq()
    res.createAtMin = this.createAtMin
    res.createAtMax = this.createAtMax
    res.tagId = this.tagId
    res.status = this.status
    res.source = this.source
    res.staffId = this.staffId
    res.orderBy = this.orderBy
    res.sort = this.sort
    res.keyword = this.keyword
    res.page = this.page
    res.limit = this.limit
    res.quickTimeTagId = this.quickTimeTagId
    return res
}
