package com.kotlin.purchaseorder.data.protocol.cart

/**
 * 快速补货类目tab bean
 * @param title tab名字
 * @param selected 是否被选中
 * @param id 数据容器id
 * @param recentGoodsListReq 订单未加入商品的参数，可以用于下拉加载、改变订单单位等操作
 * */
data class QuickReplenishTabBean(
    var recentGoodsListReq: RecentGoodsListReq? = null,
    var title: String? = null,
    var selected: Boolean = false,
    var id: Int? = null,
)
