package com.kotlin.base.data.protocol.goods.detail

/**
 * Every field is nullable. Paging uses the cursor-style Page1, not the offset-style Page.
 */
data class OrderRecordsResult(
    val goods: List<OrderRecordGoods>?,
    val page: Page1?,
    val total: Int?,
    val totalResult: TotalResult?)
