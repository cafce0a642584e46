/*
 * Holds one page of drafts with its page info and total count.
 */
package com.kotlin.purchaseorder.data.protocol.order

import com.kotlin.base.data.protocol.PageInfo

data class DraftListInfo(
    var list: List<DraftBean>? = null,
    var pageInfo: PageInfo? = null,
    var totalCount: Int? = null
)
