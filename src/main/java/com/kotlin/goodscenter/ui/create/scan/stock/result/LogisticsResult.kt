/*
 * Wraps LogisticsInfo records in a single list that cannot itself be null.
 */
package com.kotlin.goodscenter.ui.create.scan.stock.result

data class LogisticsResult(
    val logisticsInfo: List<LogisticsInfo>
)
