/*
 * Request for creating categories from a list of names under one parent id; either field may be
 * null.
 */
package com.kotlin.goodscenter.data.protocol

data class CategoryBatchCreateReq(
    val category_names: List<String>?= null,
    val parentId: Long? = null
)
