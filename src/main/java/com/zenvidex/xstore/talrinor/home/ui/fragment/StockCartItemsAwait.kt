/*
 * Suspending extension that returns the fragment's loadStockCartItems result unchanged.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import com.zenvidex.xstore.talrinor.home.data.network.response.StockCartItemsResult

suspend fun StockCartSearchFragment.stockCartItemsAwait(): StockCartItemsResult {
    return loadStockCartItems()
}
