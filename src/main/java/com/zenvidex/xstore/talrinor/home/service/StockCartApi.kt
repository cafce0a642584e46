package com.zenvidex.xstore.talrinor.home.service

import com.kotlin.base.data.protocol.goods.StockBean
import com.zenvidex.xstore.talrinor.home.data.network.request.DeleteCartItemsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.SaveGoodsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.StockCartSearchReq
import com.zenvidex.xstore.talrinor.home.data.network.response.CartItemsResult
import com.zenvidex.xstore.talrinor.home.data.network.response.SaveGoodsResult

import io.reactivex.rxjava3.core.g0_2

/**
 * Stock cart operations. Each call returns a g0_2 stream, and both the delete and the save calls
 * report their outcome as SaveGoodsResult.
 */
interface StockCartApi {

    fun getStocks(): g0_2<MutableList<StockBean>>

    fun deleteItems(deleteCartItemsReq: DeleteCartItemsReq): g0_2<SaveGoodsResult>

    fun getItemsByGoodsId(stockCartSearchReq: StockCartSearchReq): g0_2<CartItemsResult>

    fun saveGoods(saveGoodsReq: SaveGoodsReq): g0_2<SaveGoodsResult>

}
