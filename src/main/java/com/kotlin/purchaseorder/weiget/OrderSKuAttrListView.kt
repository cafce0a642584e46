package com.kotlin.purchaseorder.weiget

import android.widget.LinearLayout
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.itembean.AddCartItemBean
import com.kotlin.base.widgets.itemview.SkuAddCartItemView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderSKuAttrListView {

    var mOrderSkuContainer: LinearLayout? = null
    var skus: MutableList<Sku>? = null

    /**
     * Only the first SKU with a matching skuId is updated. Null skuBeans or skus skip the update,
     * but the item views are still refreshed.
     */
    fun updateInventoryInfo(skuBeans: ArrayList<SkuBean>?) {
        MainScope().launch {
            // Matching SKUs and writing each item's desc happen on the IO dispatcher, not on the
            // main thread.
            withContext(SupervisorJob() + Dispatchers.IO) {
                // 更新可用库存和已下库存
                skuBeans?.forEach { bean: SkuBean ->
                    skus?.let { skus ->
                        run {
                            val ss = skus.filter { it.skuId == bean.skuId }.firstOrNull()
                            if (ss != null) {
                                // Replaces the whole inventory info with a new object that carries
                                // only unitNum.
                                ss.inventoryInfoBean = InventoryInfoBean(unitNum = bean.inventoryInfoBean?.unitNum)
                            }
                        }
                    }
                }
                //如果界面显示了单位要同步
                mOrderSkuContainer?.run {
                    for (pos in 0 until this.childCount) {
                        (mOrderSkuContainer?.getChildAt(pos) as? SkuAddCartItemView)?.also {
                            //如果界面显示了单位要同步
                            val bean = it.initBaseItemBean() as AddCartItemBean?
                            skus?.firstOrNull { sku ->
                                (bean?.data as Sku).skuId == sku.skuId
                            }?.let { sku ->
                                bean?.desc = sku.inventoryInfoBean?.unitNum
                            }
                        }
                    }
                }
            }

            // refresh the item views back on the launching scope's context
            withContext(coroutineContext) {
                // coroutineContext here is the launched coroutine's MainScope context, so
                // refresh() runs on the main thread after the IO block finishes.
                mOrderSkuContainer?.run {
                    for (pos in 0 until this.childCount) {
                        (mOrderSkuContainer?.getChildAt(pos) as? SkuAddCartItemView)?.also {
                            it.refresh()
                        }
                    }
                }
            }
        }
    }

}
