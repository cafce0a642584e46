/*
 * Adds goods callbacks to BaseView; each one delivers a single response (detail, in-library lookup
 * or price types) with the request path it answers.
 */
package app.ui2

import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib

interface GoodsView : BaseView {

    fun onGoodsDetailResult(path: String, goodsBean: GoodsDetailBeanListInfo)
    fun onFindGoodsInLibResult(path: String, goods: GoodsInLib)
    fun onPriceTypeResult(path: String, priceTypeListInfo: PriceTypeListInfo)
}
