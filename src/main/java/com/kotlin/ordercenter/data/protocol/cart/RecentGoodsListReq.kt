/*
 * Describes a recently bought goods query by client, category, limit (default 20) and after value;
 * copyDeep builds a separate request holding the same four values.
 */
package com.kotlin.ordercenter.data.protocol.cart

import java.io.Serializable

//最近购买
data class RecentGoodsListReq(
        var clientId: Long? = null,
        var categoryId: Long? = null,
        var limit: Long? = 20,
        var after: String? = null
):Serializable{
    override fun toString(): String {
        return "RecentGoodsListReq(clientId=$clientId, categoryId=$categoryId, limit=$limit, after=$after)"
    }
}

//深拷贝
fun RecentGoodsListReq.copyDeep():RecentGoodsListReq{
    val r = RecentGoodsListReq()
    // Every field is an immutable Long or String, so later edits to the copy never reach the
    // original.
    r.clientId = clientId
    r.categoryId = categoryId
    r.limit = limit
    r.after = after
    return r
}
