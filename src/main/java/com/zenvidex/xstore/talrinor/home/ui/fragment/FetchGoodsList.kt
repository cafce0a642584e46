/*
 * Fetches the goods list for a scanned barcode by blocking on the repository's first emission.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.zenvidex.xstore.talrinor.home.data.repository.StockRepository

suspend fun fetchGoodsList(scanQRCode: String?): GoodsDetailBeanListInfo {
    val req = BarCodeReq()
    req.barcode = scanQRCode
    // There is no default value here, so an empty stream throws.
    return StockRepository.commonGetGoodsList(req).blockingFirst()
}
