package com.kotlin.base.data.protocol.user

/*搜索地址返回的实体类*/
data class SearchAressResult(
    val count: Int? = null,
    val data: List<Poi>? = null,
    val message: String? = null,
    val region: Region? = null,
    val request_id: String? = null,
    val status: Int? = null
)
