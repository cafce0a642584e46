/*
 * Pairs a logistics code with a list of shippers, each holding a code and a name.
 */
package com.kotlin.goodscenter.ui.create.scan.stock.result

data class IdentifyLogisticsResult(
        val logisticsCode: String,
        val shippers: List<Shipper>
)
