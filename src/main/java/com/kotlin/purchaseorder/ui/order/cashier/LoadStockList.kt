package com.kotlin.purchaseorder.ui.order.cashier

import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.manager.StockManager

/**************************************
 *  加载库门
 *
 *************************************/
suspend fun loadStockList(): List<StockBean> = StockManager.requestStockList().blockingFirst()
