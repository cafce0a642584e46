/*
 * Offset paging with nullable, mutable start, size and total, defaulting null.
 */
package com.kotlin.base.data.protocol.goods.detail

data class Page (
    var from: Long? = null,
    var size:Long ? = null,
    var total:Long ? = null,
)
