/*
 * Computes the SKU rows for an attribute on the IO dispatcher, then applies them to the view back
 * in the calling context.
 */
package com.kotlin.ordercenter.weiget

import com.kotlin.base.data.protocol.goods.edit.Attr
import com.kotlin.base.data.protocol.goods.edit.Sku
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.loadOrderSkuList(view: OrderSKuAttrListView,attr: Attr?,skuList: List<Sku>?,optionIds:List<Long>?){
    // A null attr or null options returns before any work, so onLoadComplete is not called.
    attr?:return
    val lastOptionList = attr.options?:return
    val skuListResult = withContext(SupervisorJob() + Dispatchers.IO) {
        computeSkuListResult(lastOptionList,skuList, optionIds,view = view)
    }
    // The view is updated back in the scope's own context, not on the IO dispatcher.
    withContext(coroutineContext) {
        view.applySkuListResult(attr, skuList, skuListResult)
    }
}
