/*
 * Exposes BillingFragment's getStockCartItems as a suspending extension returning its
 * StockCartItemsResult.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import com.zenvidex.xstore.talrinor.home.data.network.response.StockCartItemsResult

suspend fun BillingFragment.stockCartItemsResultAwait(): StockCartItemsResult = getStockCartItems()
