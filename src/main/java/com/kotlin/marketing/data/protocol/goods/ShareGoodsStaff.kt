/*
 * Staff entry whose fields all default to null; shares is Long here, while Summary keeps its
 * counts as Int.
 */
package com.kotlin.marketing.data.protocol.goods

data class ShareGoodsStaff(
    var lastShareAt: String? = null,
    var name: String? = null,
    var roleId: Long? = null,
    var roleTitle: String? = null,
    var shares: Long? = null,
    var userId: Long? = null,
    var headImgUrl: String? = null
)
