/*
 * Cursor paging state; hasNextPage defaults to false and endCursor to null.
 */
package com.kotlin.base.data.protocol

import java.io.Serializable

data class PageInfo(
    var endCursor: String? = null,
    var hasNextPage: Boolean? = false
) : Serializable
