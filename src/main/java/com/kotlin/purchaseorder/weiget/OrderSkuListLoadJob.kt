/*
 * Builds the rows for the last attribute's options: SkuListResultLoader matches SKUs on the IO
 * dispatcher, then SkuListUiUpdate applies the result. Returns early, with no UI change, when the
 * last attribute or its options are null.
 */
package com.kotlin.purchaseorder.weiget

import com.kotlin.base.data.protocol.goods.edit.Attr
import com.kotlin.base.data.protocol.goods.edit.Sku
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 功能：加载进货单最后一级 SKU 选项列表任务
 */
internal class OrderSkuListLoadJob(
    private val lastAttr: Attr?,
    private val skuList: List<Sku>?,
    private val optionIds: List<Long>?,
    private val view: OrderSKuAttrListView
) {

    suspend fun run(scope: CoroutineScope) {
        val attr = lastAttr ?: return
        val options = attr.options ?: return
        val skuListResult = withContext(Dispatchers.IO) {
            SkuListResultLoader(
                options,
                skuList,
                optionIds,
                view
            ).load()
        }
        // Switching back to the caller's context keeps the view updates off the IO dispatcher.
        withContext(scope.coroutineContext) {
            SkuListUiUpdate(skuListResult, view, attr, skuList).run()
        }
    }
}
