/*
 * Resets the SKU lists, loads the current collections, then selects default options, in that
 * order.
 */
package com.kotlin.purchaseorder.weiget

/**
 * 功能：初始化属性列表视图任务
 */
internal class InitAttrListViewJob(private val view: OrderSKuAttrListView) {

    suspend fun run() {
        view.resetSkuLists()
        view.loadCurrentSkuCollections()
        view.selectDefaultOptions()
    }
}
