/*
 * Declares the callbacks a cart screen receives as results arrive: cart contents, recent goods and
 * categories, checkout, drafts, stock, price types, goods lookups and share codes. Most callbacks
 * take a path string as their first argument next to the result. The three with empty default
 * bodies can be left out by an implementer, while every other callback must be overridden.
 */
package stock.view

import app.ui2.BaseView
import com.kotlin.base.data.protocol.cart.CartGoodsBean
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.order.RecentGoodsBeanInfo
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.ordercenter.data.protocol.cart.CartInfoListBean
import com.kotlin.ordercenter.data.protocol.cart.CheckoutBean
import com.kotlin.ordercenter.data.protocol.cart.DraftReq
import com.kotlin.ordercenter.data.protocol.cart.RecentCategoryInfo
import com.kotlin.ordercenter.data.protocol.order.DraftListInfo

interface CartView : BaseView {

    fun onCartInfoListResult(path: String, result: CartInfoListBean)

    fun onGoodsInCartResult(path: String, result: GoodsInCartBean)

    fun onRecentGoodsResult(path: String, recentGoodsBeanInfo: RecentGoodsBeanInfo)

    fun onCartGoodsResult(path: String, result: CartGoodsBean)

    fun onRecentCategoryResult(path: String, recentCategoryInfo: RecentCategoryInfo)

    fun onCheckoutResult(path: String, result: CheckoutBean)

    fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes)

    /**
     * Has an empty default body and, unlike most callbacks, takes no path. An implementer that
     * doesn't override it silently drops the stock list.
     */
    fun onOwnStockListResult(data: List<StockBean>) {}

    fun onCommonCartInfoResult(path: String, result: CartInfo)

    fun onCommonInventoryInfoBeanListResult(path: String, result: List<InventoryInfoBean>)

    fun onCommonFindGoodsBeanListResult(path: String, goodsBean: GoodsDetailBeanListInfo)

    fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo)

    /**
     * Carries the id of the cart item the result concerns, along with the whole CartInfo.
     */
    fun onCommonCartItemResult(path: String, result: CartInfo, itemId: String)

    /**
     * Takes Any, so an implementer must check the runtime type before use. The default body
     * ignores the value.
     */
    fun onCommonDataResult(data: Any) {}

    /**
     * The list may be null, so implementers must handle null separately from an empty history.
     */
    fun onRemarkHistoryResult(path: String, remarkHistoryBeanList: List<String>?)

    fun onDraftListResult(path: String, result: DraftListInfo)
    fun onDraftSaveResult(path: String, result: DraftReq)

    fun onStockListResult(data: List<StockBean>) {}
    fun onCompanyShareQrResult(path: String, result: CompanyShareQrResp)

    fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean)
    fun onFindGoodsInLibResult(path: String, goods: GoodsInLib)

}
