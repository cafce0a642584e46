/*
 * Pairs a required Summary with an Item that may be null, so callers must check item.
 */
package com.kotlin.goodscenter.ui.create.scan.stock.result

data class SaveGoodsResult(
    val item: Item?,
    val summary: Summary
)
