package com.kotlin.base.data.protocol.goods.detail

/**
 * Every field is nullable. Paging uses CursorPage, not the offset-style Page.
 */
data class OrderRecordsResult(
    val goods: List<OrderRecordGoods>?,
    val page: CursorPage?,
    val total: Int?,
    val totalResult: TotalResult?)
