/*
 * Does for fragments what the activity variant does for activities, reading the parent graph from
 * mActivityComponent and the presenter from mPresenter, as BaseMvpFragment names them.
 * injectComponent builds the order component, passes it to the subclass, then sets this fragment
 * as the presenter's view. Because of that order, the subclass must assign mPresenter inside
 * injectOrderComponent. Every CartView callback defaults to an empty body, leaving each subclass
 * to override only the results it handles.
 */
package com.kotlin.ordercenter.ui.cart.base

import cart.view.CartView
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
import com.kotlin.base.ui.fragment.BaseMvpFragment
import com.kotlin.ordercenter.data.protocol.cart.CartInfoListBean
import com.kotlin.ordercenter.data.protocol.cart.CheckoutBean
import com.kotlin.ordercenter.data.protocol.cart.DraftReq
import com.kotlin.ordercenter.data.protocol.cart.RecentCategoryInfo
import com.kotlin.ordercenter.data.protocol.order.DraftListInfo
import com.kotlin.ordercenter.injection.component.DaggerOrderComponent
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.cart.presenter.CartPresenter
import di.data.CartServiceModule
import di.module.CommonServiceModule

@Suppress("unused")
abstract class BaseCartMvpFragment: BaseMvpFragment<CartPresenter>(), CartView {
    override fun injectComponent() {
        // A new component is built on every call and is always passed non-null, even though the
        // parameter type allows null.
        injectOrderComponent(DaggerOrderComponent.builder().activityComponent(mActivityComponent).commonServiceModule(CommonServiceModule()).cartServiceModule(CartServiceModule()).build())
        // mPresenter is only set by the subclass's injection, so this line must stay after the
        // call above.
        mPresenter.setView(this)
    }

    /**
     * Empty default, so subclasses override only what they display; the same holds for each
     * callback in this class.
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

    /**
     * Receives the newly built component. An implementation injects itself here, and this must
     * leave mPresenter set before the next line of injectComponent runs.
     */
    abstract fun injectOrderComponent(orderCenterComponent: OrderComponent?)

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

    override fun onCommonInventoryInfoBeanListResult(path: String, result: List<InventoryInfoBean>) {
    }

    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
    }

    override fun onCommonRemarkHistoryListResult(path: String, remarkHistoryBeanList: RemarkHistoryBeanList) {
    }

    override fun onFindGoodsInLibResult(path: String, goods: GoodsInLib) {
    }

}
