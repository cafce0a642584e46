package com.kotlin.base.data.protocol.order

import com.kotlin.base.data.protocol.PageInfo

import java.io.Serializable

/**
 * @description: 最近购买商品列表 返回数据分页
 **/
data class RecentGoodsBeanInfo(
    var goods: List<RecentGoodsBean>? = null,
    var pageInfo: PageInfo? = null,
    var totalCount: Long? = null
) : Serializable
