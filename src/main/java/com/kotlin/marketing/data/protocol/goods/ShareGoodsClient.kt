/*
 * Client entry whose fields all default to null, so it can be built without arguments.
 */
package com.kotlin.marketing.data.protocol.goods

data class ShareGoodsClient(
    var clientCompany: String? = null,
    var lastViewAt: String? = null,
    var name: String? = null,
    var userId: Long? = null,
    var views: Int? = null,
    var headImgUrl: String? = null
)
