/*
 * Adapts a plain BaseView to the CartView interface, so code that needs a CartView can be handed
 * any base view. Errors, loading state and authorization results are passed to the wrapped view.
 * Every cart-specific result is dropped, either by an empty body or by calling CartView's empty
 * default. The target is read from the mutable view property on each call.
 */
package cart.presenter

import app.ui2.BaseView
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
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

// Forwards the base view callbacks to the wrapped view; cart callbacks are no-ops
class CartViewDelegate(private val baseView: BaseView) :CartView , BaseView {

    /**
     * Starts as the constructor's view and can be reassigned to redirect later forwarding; its
     * type is non-null, so each ?. call below always dispatches.
     */
    var view: BaseView = baseView

    /**
     * Both onError overloads pass their arguments through unchanged.
     */
    override fun onError(text: String, path: String, code: Long) {
        view?.onError(text, path, code)
    }

    override fun onError(path: String, exception: Throwable?) {
        view?.onError(path, exception)
    }

    /**
     * The CartView default body is empty, so the list is discarded.
     */
    override fun onCartInfoList(bean: CartInfoListBean) {
        super.onCartInfoList(bean)
    }

    /**
     * Cart results such as this one never reach the wrapped view.
     */
    override fun onCartInfoListResult(path: String, result: CartInfoListBean) {
    }

    override fun onCheckoutResult(path: String, result: CheckoutBean) {
    }

    override fun onDraftSaveResult(path: String, result: DraftReq) {
    }

    override fun onDraftListResult(path: String, result: DraftListInfo) {
    }

    override fun onShareQrResult(path: String, result: CompanyShareQrResp) {
    }

    /**
     * Like onCartInfoList, this ends in CartView's empty default.
     */
    override fun onStockList(list: List<StockBean>) {
        super.onStockList(list)
    }

    override fun onRecentCategoryResult(path: String, recentCategoryInfo: RecentCategoryInfo) {
    }

    override fun onGoodsInCartResult(path: String, result: GoodsInCartBean) {
    }

    override fun onCartGoodsResult(path: String, result: CartGoodsBean) {
    }

    override fun hideLoading() {
        view?.hideLoading()
    }

    override fun onRecentGoodsResult(path: String, recentGoodsBeanInfo: RecentGoodsBeanInfo) {
    }

    /**
     * Only cancelable is passed on; neeDelay and method are dropped, so the wrapped view receives
     * the defaults BaseView declares for them.
     */
    override fun showLoading(cancelable: Boolean, neeDelay: Boolean, method: String?) {
        view?.showLoading(cancelable)
    }

    /**
     * Forwarded because it belongs to BaseView rather than CartView.
     */
    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        view?.onAuthorizationElementsResult(path,result)
    }

    /**
     * The onCommon results and onFindGoodsInLibResult are discarded like the other cart results.
     */
    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
    }

    override fun onCommonFindGoodsBeanListResult(path: String, goodsBean: GoodsDetailBeanListInfo) {
    }

    override fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean) {
    }

    override fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes) {
    }

    override fun onCommonInventoryInfoBeanListResult(path: String, result: List<InventoryInfoBean>) {
    }

    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
    }

    override fun onCommonRemarkHistoryListResult(path: String, remarkHistoryBeanList: RemarkHistoryBeanList) {
    }

    override fun onFindGoodsInLibResult(path: String, goods: GoodsInLib) {
    }
}
