/*
 * Cursor paging state: where to resume and whether more pages follow.
 */
package com.kotlin.base.data.protocol.goods.detail

data class CursorPage(
    val endCursor: String,
    val hasNextPage: Boolean)
