/*
 * Holds a list of receipts together with a total count from the response.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

data class ReceiptsListResult(
    val list: List<ReceiptsBean>,
    val total: Int
)
