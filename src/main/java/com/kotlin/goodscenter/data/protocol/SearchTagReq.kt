/*
 * Tag search request in which companyId must be passed explicitly, while userId and keyword
 * default to null.
 */
package com.kotlin.goodscenter.data.protocol

data class SearchTagReq(
        val companyId: String?,
        val userId: String? = null,
        val keyword: String? = null
)
