/*
 * Suspending wrapper that returns the result of loadGoodsItems unchanged.
 */
package com.kotlin.goodscenter.ui.search.fragment

import com.kotlin.base.data.protocol.goods.detail.SearchGoodListBean

suspend fun GoodsCategoryListFragment.loadDataSearchGoodListResultAwait(): SearchGoodListBean {
  return loadGoodsItems()
}
