/*
 * Carries one page of goods detail results with search keywords and a cart-display flag as a
 * serializable event, and derives a total count from paging data or the list.
 */
package com.kotlin.base.data.protocol.goods.detail

import com.kotlin.base.data.bus.BaseEvent
import java.io.Serializable

/**
 * 商品分页列表数据
 *
 */
data class GoodsDetailBeanListInfo(var page: Page? = null
                                   , var list: List<GoodsDetailBean>? = null, var keywords: String ?=null, var needShowGoodsInCartInfo: Boolean = true) : BaseEvent(), Serializable {
    //扫码搜索时的条码
    var fromSearchBarcode: String? = null
    var totalCount: Int? = null
        get() {
            // Uses the page total when a page is present, even if that total is null; otherwise
            // falls back to the list size, or null with no list.
            return if (page != null) {
                page?.total?.toInt()
            } else {
                list?.size
            }
        }
}
