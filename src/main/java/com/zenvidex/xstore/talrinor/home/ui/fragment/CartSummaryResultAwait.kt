/*
 * Exposes BillingFragment's getCartSummary as a suspending extension returning its
 * CartSummaryResult.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import com.zenvidex.xstore.talrinor.home.data.network.response.CartSummaryResult

suspend fun BillingFragment.cartSummaryResultAwait(): CartSummaryResult = getCartSummary()
