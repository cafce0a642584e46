package com.kotlin.purchaseorder.ui.order.cashier

// 获取账户列表
suspend fun CartCashierActivity.ledgerAccountListAwait() = loadLedgerAccountList()
