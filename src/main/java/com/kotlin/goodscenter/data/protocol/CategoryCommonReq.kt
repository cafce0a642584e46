/*
 * Request wrapping one nullable category id, which has no default and so must be passed
 * explicitly.
 */
package com.kotlin.goodscenter.data.protocol

data class CategoryCommonReq(
    var categoryId: Long?
)
