/*
 * Gives cart screens that are activities one place to build the order dependency graph and connect
 * the shared cart presenter to the screen. injectComponent builds a DaggerOrderComponent on the
 * activity's component with new common and cart service modules. It hands that component to the
 * subclass through injectOrderComponent, then registers the activity as the presenter's view.
 * Every CartView result callback has an empty body here, so a subclass overrides only the results
 * it shows and any other result is dropped with no effect.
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
import com.kotlin.base.ui.activity.BaseMvpActivity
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

/**
 * The class is abstract, so a concrete screen must supply injectOrderComponent, while every other
 * member is an optional override; the unused warning is suppressed for the whole class.
 */
@Suppress("unused")
abstract class BaseCartMvpActivity : BaseMvpActivity<CartPresenter>(), CartView {
    /**
     * BaseMvpActivity calls this as its injection hook, and activityComponent must already exist
     * because the builder takes it as the parent graph. Each call builds a new component with new
     * module instances, so nothing from an earlier build is reused.
     */
    override fun injectComponent() {
        injectOrderComponent(DaggerOrderComponent.builder().activityComponent(activityComponent).commonServiceModule(CommonServiceModule()).cartServiceModule(CartServiceModule()).build())
        // This runs after injectOrderComponent because presenter has to be set by then. A
        // subclass must finish its injection inside that call.
        presenter.setView(this)
    }

    /**
     * Empty default, so a subclass that does not override this ignores recent-category results.
     * The remaining callbacks below follow the same rule, each receiving a path string along with
     * its typed result.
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
     * This result is a plain list that may be empty, and the default does nothing with it either
     * way.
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
     * Receives the component built in injectComponent. Implementations inject themselves here and
     * must leave presenter ready for the attachView call that follows.
     */
    abstract fun injectOrderComponent(orderCenterComponent: OrderComponent?)

}
