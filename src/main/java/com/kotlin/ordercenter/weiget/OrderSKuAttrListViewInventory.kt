/*
 * Copies per-SKU stock counts from fetched SkuBean data into the view's Sku list and into the item
 * beans of its SkuAddCartItemView rows, then redraws those rows. The lookup and copying run on the
 * IO dispatcher. The refresh runs back in the caller's context after that block returns, so every
 * row is redrawn only after all desc values have been written.
 */
package com.kotlin.ordercenter.weiget

import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.itembean.AddCartItemBean
import com.kotlin.base.widgets.itemview.SkuAddCartItemView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.updateInventoryInfo(view: OrderSKuAttrListView, skuBeans: ArrayList<SkuBean>?) {
    withContext(SupervisorJob() + Dispatchers.IO) {
        skuBeans?.forEach { skuBean ->
//设置库存等信息
            val saveSku: Sku? = view.skus?.filter { sku -> sku.skuId == skuBean.skuId }?.firstOrNull()
            // Replaces the whole inventory object and keeps only unitNum. A SkuBean with no
            // matching Sku is skipped.
            saveSku?.inventoryInfoBean = InventoryInfoBean(unitNum = skuBean.inventoryInfoBean?.unitNum)

        }
        view.mOrderSkuContainer?.let {
            for (index in 0 until it.childCount) {
                val child = view.mOrderSkuContainer?.getChildAt(index)
                if (child is SkuAddCartItemView) {
                    // Rows are matched to a Sku by the skuId of their bean's data. Rows whose data
                    // is not a Sku, or has no match, keep their current desc.
                    val initItemBean = child.initBaseItemBean() as AddCartItemBean?
                    view.skus?.firstOrNull {
                        val skuId = (initItemBean?.data as? Sku)?.skuId
                        skuId == it.skuId
                    }?.let {
                        initItemBean?.desc = it.inventoryInfoBean?.unitNum
                    }
                }
            }
        }
    }
    // 回到调用方的上下文刷新条目
    withContext(coroutineContext) {
        view.mOrderSkuContainer?.let {
            for (index in 0 until it.childCount) {
                val child = view.mOrderSkuContainer?.getChildAt(index)
                if (child is SkuAddCartItemView) {
                    child.refresh()
                }
            }
        }

    }


}
