/*
 * Holds one logistics record: its id, its logistics code and its shipper name, all as strings.
 */
package com.kotlin.goodscenter.ui.create.scan.stock.result

data class LogisticsInfo(
    val logisticsCode: String,
    val logisticsInfoId: String,
    val shipperName: String
)
