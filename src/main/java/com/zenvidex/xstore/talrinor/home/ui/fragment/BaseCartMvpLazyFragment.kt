/*
 * Base for lazily loaded fragments that act as a CartView. Both error callbacks are final and pass
 * through the abstract onCommonInterceptorHandleError, so a subclass decides per path or code
 * whether it handles an error itself. Text errors become a toast only when the interceptor returns
 * false and the text is not empty, while exception errors are only logged. Most result callbacks
 * have empty bodies, so a subclass overrides just the ones its requests produce. The common data
 * and stock-list callbacks are forwarded to CartView's defaults instead.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import android.text.TextUtils
import android.util.Log
import stock.view.CartView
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
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.ui.fragment.LazyLoadingFragment
import com.kotlin.base.utils.LogUtils
import com.kotlin.ordercenter.data.protocol.cart.CartInfoListBean
import com.kotlin.ordercenter.data.protocol.cart.CheckoutBean
import com.kotlin.ordercenter.data.protocol.cart.DraftReq
import com.kotlin.ordercenter.data.protocol.cart.RecentCategoryInfo
import com.kotlin.ordercenter.data.protocol.order.DraftListInfo

abstract class BaseCartMvpLazyFragment  : LazyLoadingFragment(), CartView {

    /**
     * 拦截处理默认的 [onError] 方法, 方便子类进行拦截处理, 如数据拦截返回 true, 其他时候返回 false
     * @param text 提示文本
     * @param path 接口路径
     * @param code 异常 code
     * @return true 拦截, 不提示
     */
    abstract fun onCommonInterceptorHandleError(text: String? = null, path: String? = null, code: Long? = null, exception: Throwable? = null): Boolean

    /**
     * Final so that no subclass skips the interceptor. For example, if the interceptor returns
     * false and the text is "x", a toast shows "x". If it returns true, or the text is empty,
     * nothing is shown.
     */
    final override fun onError(text: String, path: String, code: Long) {
        if (!onCommonInterceptorHandleError(text, path, code) && !TextUtils.isEmpty(text)) {
            showFragmentToast(text)
        }
    }

    /**
     * The interceptor's return value is ignored here, so nothing is shown to the user either way.
     * The path and the exception go to both LogUtils and Logcat. The catch keeps an exception
     * thrown by the interceptor or the logging from leaving this callback; that exception is only
     * logged.
     */
    final override fun onError(path: String, exception: Throwable?) {
        try {
            onCommonInterceptorHandleError(path = path, exception = exception)
            LogUtils.log("onError", "path=$path")
            Log.e("onError", "path=$path", exception)
        } catch (e: Exception) {
            Log.e("onError", "try error", e)
        }
    }

    /**
     * This base shows no loading indicator; a subclass that wants one overrides this method.
     */
    override fun showLoading(cancelable: Boolean, neeDelay: Boolean, method: String?) {
    }

    /**
     * Empty by default: a result that reaches a callback the subclass does not override is
     * dropped.
     */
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

    override fun onRecentGoodsResult(path: String, recentGoodsBeanInfo: RecentGoodsBeanInfo) {
    }

    override fun onRemarkHistoryResult(path: String, list: List<String>?) {
    }

    override fun onRecentCategoryResult(path: String, recentCategoryInfo: RecentCategoryInfo) {
    }

    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
    }

    override fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes) {
    }

    override fun onDraftSaveResult(path: String, result: DraftReq) {
    }

    override fun onCheckoutResult(path: String, result: CheckoutBean) {
    }

    /**
     * Uses CartView's own default body rather than one from LazyLoadingFragment.
     */
    override fun onCommonDataResult(data: Any) {
        super<CartView>.onCommonDataResult(data)
    }

    override fun onOwnStockListResult(list: List<StockBean>) {
        super<CartView>.onOwnStockListResult(list)
    }

    override fun onStockListResult(list: List<StockBean>) {
        super<CartView>.onStockListResult(list)
    }

    /**
     * Goods detail, goods list, inventory, price type, authorization and library results are
     * dropped in the same way unless a subclass overrides them.
     */
    override fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean) {
    }

    override fun onCommonFindGoodsBeanListResult(path: String, goodsBean: GoodsDetailBeanListInfo) {
    }

    override fun onCommonInventoryInfoBeanListResult(path: String, result: List<InventoryInfoBean>) {
    }

    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
    }

    override fun onFindGoodsInLibResult(path: String, goods: GoodsInLib) {
    }
}
