/*
 * Observes a save-goods request for one list row: on success it removes the goods from the
 * adapter's cart map, keyed by the goods id as a string, and redraws that row; on error it shows
 * the error and reloads cart info.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.ErrorUtils
import com.zenvidex.xstore.talrinor.home.data.network.request.SaveGoodsReq
import com.zenvidex.xstore.talrinor.home.data.network.response.SaveGoodsResult

class SaveGoodsCallback(
    private val fragment: StockCartSearchFragment,
    private val req: SaveGoodsReq,
    private val bean: GoodsDetailBean?,
    private val position: Int
) : SimpleObserver<SaveGoodsResult>() {
    override fun onNext(t: SaveGoodsResult) {
        // 在购物车列表里移除这个数据, 将itemId置null
        fragment.adapter.cartInfo?.infoMap?.remove(req.goodsId.toString())
        bean?.itemId = null
        // Only this row is redrawn, so position must still index the row that holds bean.
        fragment.adapter.notifyItemChanged(position)
    }

    override fun onError(e: Throwable) {
        ErrorUtils.showError(e)
        fragment.refreshCartInfo()
    }

}
