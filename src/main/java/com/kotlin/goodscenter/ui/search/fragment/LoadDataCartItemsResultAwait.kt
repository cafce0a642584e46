/*
 * Suspends until loadCartItems returns and turns a null result into an empty map.
 */
package com.kotlin.goodscenter.ui.search.fragment

import com.kotlin.base.data.protocol.BuyInfo

suspend fun GoodsCategoryListFragment.loadDataCartItemsResultAwait(): Map<String, BuyInfo> {
  return loadCartItems() ?: emptyMap()
}
