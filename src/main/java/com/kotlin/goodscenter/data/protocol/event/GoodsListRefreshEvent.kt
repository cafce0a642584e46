package com.kotlin.goodscenter.data.protocol.event

/**
 * 刷新商品列表
 */
data class GoodsListRefreshEvent(val isRefresh:Boolean = true, val reason:String? = null)
