/*
 * Pairs a list of goods cost logs with its paging info.
 */
package com.kotlin.goodscenter.data.protocol

import com.kotlin.base.data.protocol.PageInfo

data class GoodsCostListInfo(
    var logs: List<GoodsCostLog>? = null,
    var pageInfo: PageInfo? = null)
