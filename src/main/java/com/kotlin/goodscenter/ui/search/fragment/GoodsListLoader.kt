/*
 * Declares one callback for loading a goods list from a nullable request.
 */
package com.kotlin.goodscenter.ui.search.fragment

import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListReq

/**
 * 产品列表数据加载
 */
interface GoodsListLoader {

    fun loadGoodsList(goodsListReq: GoodsDetailBeanListReq?)
}
