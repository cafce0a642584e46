/*
 * Tab state holding a title, an optional id, a RecentGoodsListReq, and a selected flag that starts
 * false.
 */
package com.kotlin.ordercenter.data.protocol.cart

data class QuickReplenishTabBean(
    var recentGoodsListReq: RecentGoodsListReq?=null,
    var title: String? = null,
    var selected: Boolean = false,
    var id: Int?=null
)
