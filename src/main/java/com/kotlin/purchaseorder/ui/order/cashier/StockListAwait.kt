/*
 * Lets CartCashierActivity call the suspend stock-list loader as its own extension.
 */
package com.kotlin.purchaseorder.ui.order.cashier

suspend fun CartCashierActivity.stockListAwait() = loadStockList()
