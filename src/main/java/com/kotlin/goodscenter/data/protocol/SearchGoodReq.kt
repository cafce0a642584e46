/*
 * Builds a goods search request whose defaults come from shared constants and the cached account,
 * and also sets paging, filter, sorter and search source.
 */
package com.kotlin.goodscenter.data.protocol

import com.kotlin.base.common.BaseConstant
import com.kotlin.business.utils.AccountInfoCache
import searchtype.SearchSourceType

/**
 * Kotlin evaluates default expressions on each construction, so every new instance reads the
 * current constants and cache, userId is null when no account is cached, and paging starts at
 * limit 30, offset 0.
 */
data class SearchGoodReq(
        var companyId: String? = BaseConstant.userId,
        var userId: String? = AccountInfoCache.getAccountInfo()?.userId,
        var keyword: String? = null,
        var priceType: String? = BaseConstant.tagName,
        var warehouseId: String? = null,
        var limit: Int = 30,
        var offset: Int = 0,
        var filter: FilterBean? = FilterBean(),
        var sorter: SorterBean = SorterBean(),
        var searchSource: Int? = SearchSourceType.normal
)
