/*
 * Offers a subset of the IStockApi calls in StockRepository, but returns each Observable exactly
 * as the service gives it, still wrapped in BaseResp. Checking the status is left to the caller.
 * An instance holds no state besides its own service proxy.
 */
package com.zenvidex.xstore.talrinor.home.data.repository

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.utils.JsonUtils
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.zenvidex.xstore.talrinor.home.data.network.api.IStockApi
import com.zenvidex.xstore.talrinor.home.data.network.request.DeleteCartItemsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.ReceiptsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.SaveGoodsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.StockCartSearchReq
import com.zenvidex.xstore.talrinor.home.data.network.response.CartItemsResult
import com.zenvidex.xstore.talrinor.home.data.network.response.ReceiptsListResult
import com.zenvidex.xstore.talrinor.home.data.network.response.SaveGoodsResult
import com.zenvidex.xstore.talrinor.home.data.network.response.StockSearchBean
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class StockServiceRepository @Inject constructor() {

    val api: IStockApi = RetrofitFactory.instance.create(IStockApi::class.java)

    fun getReceiptsList(receiptsReq: ReceiptsReq): Observable<BaseResp<ReceiptsListResult>> {
        // Flattens ReceiptsReq into a String map, as StockRepository.getReceiptsList does, because
        // receiptsList takes a map.
        var map: Map<String, String> = JsonUtils.toMap(receiptsReq)

        return api.receiptsList(map)
    }

    fun deleteItems(deleteCartItemsReq: DeleteCartItemsReq): Observable<BaseResp<SaveGoodsResult>> {
        return api.deleteItems(deleteCartItemsReq)
    }

    fun getItemsByGoodsId(stockCartSearchReq: StockCartSearchReq): Observable<BaseResp<CartItemsResult>> {
        return api.getItemsByGoodsId(stockCartSearchReq)
    }

    fun getStockList(request: SearchGoodReq): Observable<BaseResp<StockSearchBean>> {
        return api.getStockList(request)
    }

    fun saveGoods(saveGoodsReq: SaveGoodsReq): Observable<BaseResp<SaveGoodsResult>> {
        return api.saveGoods(saveGoodsReq)
    }

}
