/*
 * Cart lookup used on resume; a null loadCartItems result becomes an empty map.
 */
package com.kotlin.goodscenter.ui.search.fragment

import com.kotlin.base.data.protocol.BuyInfo

suspend fun GoodsCategoryListFragment.onResumeCartItemsResultAwait(): Map<String, BuyInfo> {
  return loadCartItems() ?: emptyMap()
}
