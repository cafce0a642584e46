/*
 * Ends an add-to-cart request for one goods item: on success or failure it clears the item's
 * in-progress flag and asks the fragment to refresh its cart info.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.zenvidex.xstore.talrinor.home.data.IDataLoadCallback
import com.zenvidex.xstore.talrinor.home.data.network.response.SaveGoodsResult

class DataLoadCallback(
    private val bean: GoodsDetailBean?,
    private val fragment: StockCartSearchFragment
) : IDataLoadCallback<SaveGoodsResult> {
    override fun onDataLoad(data: SaveGoodsResult) {
        bean?.isAddCartIng = false
        fragment.refreshCartInfo()
    }

    override fun onDataLoadFail(exception: Throwable?, msg: String) {
        bean?.isAddCartIng = false
        // Only the failure path redraws the whole adapter before refreshing.
        fragment.adapter?.notifyDataSetChanged()
        fragment.refreshCartInfo()
    }
}
