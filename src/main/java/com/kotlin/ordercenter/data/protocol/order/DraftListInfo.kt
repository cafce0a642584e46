package com.kotlin.ordercenter.data.protocol.order

import com.kotlin.base.data.protocol.PageInfo

/**
 * 草稿列表
 */
data class DraftListInfo(
        var list: List<DraftBean>? = null,
        var pageInfo: PageInfo? = null,
        var totalCount: Int? = null)
