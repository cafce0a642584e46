/*
 * Holds paged stock search parameters with a nested filter and sorter; each field has a default.
 */
package com.zenvidex.xstore.talrinor.home.data.network.request

import com.kotlin.base.common.BaseConstant
import com.kotlin.business.utils.AccountInfoCache

data class SearchStockReq(
    var companyId: String? = BaseConstant.userId,
    var userId: String? = AccountInfoCache.getAccountInfo()?.userId,
    var keyword: String? = null,
    var priceType: String? = "-2",
    var warehouseId: Int = 0,
    var limit: Int = 30,
    var offset: Int = 0,
    var filter: FilterBean? =   FilterBean(),
    var sorter: SorterBean = SorterBean()
)
