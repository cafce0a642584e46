/*
 * Adapts any BaseView to CartView. Errors, loading state and authorization results are passed on
 * to view, while every cart result callback has an empty body and drops its data. BaseView members
 * not overridden here are delegated through Kotlin's by view, which binds to the object held when
 * the delegate is built. The overridden methods instead read the view property on each call, so
 * they follow a later reassignment. The optional CartView callbacks keep their empty interface
 * defaults.
 */
package cart.view

import app.ui2.BaseView
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.cart.CartGoodsBean
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.order.RecentGoodsBeanInfo
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.ordercenter.data.protocol.cart.CartInfoListBean
import com.kotlin.ordercenter.data.protocol.cart.CheckoutBean
import com.kotlin.ordercenter.data.protocol.cart.DraftReq
import com.kotlin.ordercenter.data.protocol.cart.RecentCategoryInfo
import com.kotlin.ordercenter.data.protocol.order.DraftListInfo

// Forwards the base view callbacks to the current view; cart results are ignored.
class CartViewDelegate(var view: BaseView) : CartView, BaseView by view {
    /**
     * Text, path and code pass through unchanged, and the Throwable overload below does the same,
     * passing its exception on even when it is null.
     */
    override fun onError(text: String, path: String, code: Long) {
        view?.onError(text, path, code)
    }

    override fun onError(path: String, exception: Throwable?) {
        view?.onError(path, exception)
    }

    /**
     * Overridden explicitly so it reaches the current value of view rather than the one captured
     * by the by delegation.
     */
    override fun hideLoading() {
        view?.hideLoading()
    }

    // Only the cancelable flag is passed on; the other arguments use their defaults.
    override fun showLoading(cancelable: Boolean, neeDelay: Boolean, method: String?) {
        view?.showLoading(cancelable)
    }

    /**
     * This is the only result callback forwarded, and it is declared outside CartView.
     */
    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        view?.onAuthorizationElementsResult(path, result)
    }

    /**
     * From here on, every cart callback has an empty body, so results routed through this delegate
     * never reach view.
     */
    override fun onRecentCategoryResult(path: String, recentCategoryInfo: RecentCategoryInfo) {
    }

    override fun onCartInfoListResult(path: String, result: CartInfoListBean) {
    }

    override fun onDraftListResult(path: String, result: DraftListInfo) {
    }

    override fun onCompanyShareQrResult(path: String, result: CompanyShareQrResp) {
    }

    override fun onGoodsInCartResult(path: String, result: GoodsInCartBean) {
    }

    override fun onCartGoodsResult(path: String, result: CartGoodsBean) {
    }

    override fun onDraftReqResult(path: String, result: DraftReq) {
    }

    override fun onRecentGoodsResult(path: String, recentGoodsBeanInfo: RecentGoodsBeanInfo) {
    }

    override fun onCheckoutResult(path: String, result: CheckoutBean) {
    }

    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
    }

    override fun onCommonFindGoodsBeanListResult(path: String, goodsBean: GoodsDetailBeanListInfo) {
    }

    override fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean) {
    }

    override fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes) {
    }

    /**
     * Overriding only the List variant is enough, because the MutableList variant,
     * onCommonGoodsListInventoryResult, keeps its empty default.
     */
    override fun onCommonInventoryInfoBeanListResult(path: String, result: List<InventoryInfoBean>) {
    }

    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
    }

    override fun onCommonRemarkHistoryListResult(path: String, remarkHistoryBeanList: RemarkHistoryBeanList) {
    }

    override fun onFindGoodsInLibResult(path: String, goods: GoodsInLib) {
    }

    /**
     * This is ignored like the rest, so the item id is dropped along with the cart info.
     */
    override fun onCartItemResult(path: String, result: CartInfo, itemId: String) {
    }
}
