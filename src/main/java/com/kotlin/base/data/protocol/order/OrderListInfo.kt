/*
 * Serializable holder for one page of order results, with paging info and totals; every field is
 * nullable and defaults to null.
 */
package com.kotlin.base.data.protocol.order

import com.kotlin.base.data.protocol.PageInfo
import java.io.Serializable

data class OrderListInfo(
    var list: List<OrderBean>? = null,
    var pageInfo: PageInfo? = null,
    var totalCount: Long? = null,
    var paidAmount: String? = null,
    var paidCount: Long? = null,
    var dataSource: Long? = null
) : Serializable
