/*
 * Repeats the fragment variant's wiring on top of LazyFragment, so cart screens built on that base
 * get the same order component and presenter setup. injectComponent builds a DaggerOrderComponent
 * from mActivityComponent with new common and cart service modules. It lets the subclass inject
 * itself through injectOrderComponent, and only then registers this fragment as the view of
 * mPresenter. Each CartView callback is an empty default that a subclass overrides when it needs
 * that result.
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
import com.kotlin.base.ui.fragment.LazyFragment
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

abstract class BaseCartMvpLazyFragment: LazyFragment<CartPresenter>(), CartView {
    /**
     * The steps run in a fixed order: build, inject, attach. Swapping the last two would reach
     * mPresenter before the subclass has set it.
     */
    override fun injectComponent() {
        injectOrderComponent(DaggerOrderComponent.builder().activityComponent(mActivityComponent).commonServiceModule(CommonServiceModule()).cartServiceModule(CartServiceModule()).build())
        mPresenter.setView(this)
    }

    /**
     * Empty by default, so a result that no subclass overrides is dropped here; the same applies
     * to every callback below.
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
     * This callback gets a list of inventory entries instead of a single bean, and the default
     * ignores it whether or not it is empty.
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
     * Must inject the subclass, including mPresenter, into the component it receives.
     * injectComponent never passes null here, even though the type allows it.
     */
    abstract fun injectOrderComponent(orderCenterComponent: OrderComponent?)

}
