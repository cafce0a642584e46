/*
 * Asks the stock repository whether a scanned code is in stock, blocking until the stream's first
 * emission.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.zenvidex.xstore.talrinor.home.data.repository.StockRepository

/**
 * 获取是否入库货品，如果入库返回入库货品详情
 */
suspend fun fetchGoodInLib(code: String): GoodsInLib {
    // If the stream completes without emitting, an empty GoodsInLib is returned instead of
    // throwing.
    return StockRepository.commonPostGoodsFindinlib(BarCodeReq(code)).blockingFirst(GoodsInLib())
}
