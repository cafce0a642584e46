/*
 * Rebuilds the SKU container by clearing it, inflating the batch title, then adding one row per
 * matched pair. Rows are reused from a cache keyed by skuId, detached from any old parent first,
 * and refreshed with the pair's SKU. The container is then refreshed, the keyboard listener set
 * and onLoadComplete called.
 */
package com.kotlin.purchaseorder.weiget

import com.kotlin.base.data.protocol.goods.edit.Attr
import com.kotlin.base.data.protocol.goods.edit.Option
import com.kotlin.base.data.protocol.goods.edit.Sku

/**
 * 功能：更新进货单SKU列表的 UI 视图
 */
internal class SkuListUiUpdate(
    private val skuListResult: List<Pair<Sku, Option>>?,
    private val view: OrderSKuAttrListView,
    private val lastAttr: Attr,
    private val skuList: List<Sku>?
) {

    suspend fun run() {
        val items = skuListResult ?: return
        view.mOrderSkuContainer?.removeAllViews()
        view.inflateBatchTitle(lastAttr)
        val sourceList: List<Sku>? = skuList
        var position = 1
        items.forEachIndexed { index, pair ->
            val sourceIndex = skuList?.indexOf(pair.first)
            // Pairs with a null skuId are skipped without using a slot, since position only
            // advances when a row is added.
            val skuId = pair.first.skuId ?: return@forEachIndexed
            val cached = view.mSkuAddCartItemViewCache[skuId]
            val itemView = cached?.also { view.detachFromParent(it) }
                ?: view.createSkuAddCartItemView(
                    title = pair.second.value,
                    b = pair.first,
                    skuList = sourceList?.toMutableList(),
                    skuId = skuId,
                    position = sourceIndex
                ).also { view.mSkuAddCartItemViewCache[skuId] = it }
            view.updateSkuItemView(itemView, pair.first)
            // Position 0 is taken by the batch title
            view.mOrderSkuContainer?.addViewInLayout(
                itemView,
                position++,
                view.createLayoutParams(),
                true
            )
        }
        view.mOrderSkuContainer?.refresh()
        view.mSecurityKeyboard?.setOnKeyPressListener(view.keyListener)
        view.onLoadComplete()
    }
}
