/*
 * Declares the callbacks a cart screen receives on top of BaseView, covering cart lists, drafts,
 * share codes, recent goods and categories, checkout, stock and common goods lookups. Every
 * callback except onCartInfoList and onStockList takes a path string along with its result. Those
 * two also have empty default bodies, so implementers may skip them, while every other callback
 * must be overridden.
 */
package cart.presenter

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
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoListBean
import com.kotlin.purchaseorder.data.protocol.cart.CheckoutBean
import com.kotlin.purchaseorder.data.protocol.cart.DraftReq
import com.kotlin.purchaseorder.data.protocol.cart.RecentCategoryInfo
import com.kotlin.purchaseorder.data.protocol.order.DraftListInfo

interface CartView : BaseView {

    // list
    fun onCartInfoListResult(path: String, result: CartInfoListBean)
    /**
     * Unlike onCartInfoListResult, this takes no path and may be left unimplemented.
     */
    fun onCartInfoList(result: CartInfoListBean) {}

    // drafts
    fun onDraftSaveResult(path: String, result: DraftReq)
    fun onDraftListResult(path: String, result: DraftListInfo)
    fun onShareQrResult(path: String, result: CompanyShareQrResp)

    // common
    fun onStockList(data: List<StockBean>) {}
    fun onRecentCategoryResult(path: String, recentCategoryInfo: RecentCategoryInfo)
    /**
     * This callback and the inventory and price-type callbacks below share AddCartView's
     * signatures, so a class implementing both interfaces satisfies each pair with a single
     * override.
     */
    fun onGoodsInCartResult(path: String, result: GoodsInCartBean)
    fun onCartGoodsResult(path: String, result: CartGoodsBean)
    fun onRecentGoodsResult(path: String, recentGoodsBeanInfo: RecentGoodsBeanInfo)
    fun onCheckoutResult(path: String, result: CheckoutBean)

    /**
     * Implementers with nothing to do for a result still need a body here, as CartViewDelegate
     * provides with empty ones.
     */
    fun onCommonCartInfoResult(path: String, result: CartInfo)
    fun onCommonFindGoodsBeanListResult(path: String, goodsBean: GoodsDetailBeanListInfo)
    fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean)
    fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes)
    fun onCommonInventoryInfoBeanListResult(path: String, result: List<InventoryInfoBean>)
    fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo)
    fun onCommonRemarkHistoryListResult(path: String, remarkHistoryBeanList: RemarkHistoryBeanList)

    fun onFindGoodsInLibResult(path: String, goods: GoodsInLib)
}
