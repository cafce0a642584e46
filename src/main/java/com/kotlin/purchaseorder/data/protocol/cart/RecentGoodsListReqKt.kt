/*
 * Builds a new RecentGoodsListReq with every field copied, so later changes to the copy leave the
 * original request untouched.
 */
@file:JvmName("RecentGoodsListReqKt")

package com.kotlin.purchaseorder.data.protocol.cart

/**
 * 深拷贝一份
 * */
fun RecentGoodsListReq.copyDeep(): RecentGoodsListReq {
    val res = RecentGoodsListReq()
    res.clientId = clientId
    res.categoryId = categoryId
    res.limit = limit
    res.after = after
    res.orderType = orderType
    return res
}
