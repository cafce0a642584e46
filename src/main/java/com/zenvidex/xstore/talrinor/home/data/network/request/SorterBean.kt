/*
 * Holds the sort settings that SearchStockReq nests; every field defaults to zero.
 */
package com.zenvidex.xstore.talrinor.home.data.network.request

data class SorterBean(
    var goodsNameSort: Int = 0,
    var createdSort: Int = 0,
    var updatedSort: Int = 0,
    var priceSort: Int = 0,
    var stockSort: Int = 0,
    var salesSort: Int = 0,
    var sortField: Int = 0
)
