/*
 * Rebuilds the SKU rows shown for one attribute. It clears the container, adds the attribute
 * header, then adds one row for each (sku, option) pair that has a skuId, reusing a cached row
 * view for that skuId or creating and caching a new one. Pairs without a skuId are skipped. After
 * the rows are added it forces layout and redraw, binds the keyboard listener and calls
 * onLoadComplete.
 */
package com.kotlin.ordercenter.weiget

import com.kotlin.base.data.protocol.goods.edit.Attr
import com.kotlin.base.data.protocol.goods.edit.Option
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.widgets.itemview.SkuAddCartItemView

internal fun OrderSKuAttrListView.applySkuListResult(attr: Attr,skuList: List<Sku>?,skuListResult:List<Pair<Sku, Option>>?){
    // A null result returns early, so the old rows stay, the keyboard is not bound and
    // onLoadComplete is not called.
    if (skuListResult==null){
        return
    }
    mOrderSkuContainer?.removeAllViews()
    addAttrHeader(attr)
    skuListResult.forEachIndexed { position, result ->
        val skuItemView: SkuAddCartItemView
        if (result.first.skuId != null) {
            // Gives -1 when the sku is not in skuList, and null when skuList is null.
            val index = skuList?.indexOf(result.first)
            // The cache outlives each call, so a skuId seen before gets its old view back instead
            // of a new one.
            if (mSkuAddCartItemViewCache[result.first.skuId!!] != null) {
                skuItemView = mSkuAddCartItemViewCache[result.first.skuId!!]!!
                reuseSkuItemView(skuItemView)
            } else {
                skuItemView = createSkuItemView(
                    result.second.value,
                    result.first,
                    skuList,
                    result.first.skuId!!,
                    index
                )
                mSkuAddCartItemViewCache[result.first.skuId!!] = skuItemView
            }
            bindSkuItemView(skuItemView, result.first)
            // Index -1 appends rows after the header added above.
            mOrderSkuContainer?.addViewInLayout(
                skuItemView,
                -1,
                createSkuItemLayoutParams(),
                true
            )
        }
    }

    // addViewInLayout was told not to request layout, so layout and redraw are requested once here
    // after all rows are added.
    mOrderSkuContainer?.let {
        it.requestLayout()
        it.invalidate()
    }
    mSecurityKeyboard?.bindKeyListener(keyListener)
    onLoadComplete.invoke()
}
