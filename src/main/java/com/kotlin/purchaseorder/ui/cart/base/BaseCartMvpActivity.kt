/*
 * Gives cart screens built as activities a shared base on BaseMvpActivity with CartPresenter. It
 * implements the CartView result callbacks listed here with empty bodies, so a subclass overrides
 * only the results it uses. In injectComponent it builds a Dagger PurchaseOrderComponent from
 * activityComponent plus new CommonServiceModule and CartServiceModule instances. It passes that
 * component to the subclass's setupComponent and then attaches this activity to presenter through
 * setView. The subclass owns the injection step, while the base owns building the component and
 * the order of the two calls.
 */
package com.kotlin.purchaseorder.ui.cart.base

import cart.presenter.CartView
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
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoListBean
import com.kotlin.purchaseorder.data.protocol.cart.CheckoutBean
import com.kotlin.purchaseorder.data.protocol.cart.DraftReq
import com.kotlin.purchaseorder.data.protocol.cart.RecentCategoryInfo
import com.kotlin.purchaseorder.data.protocol.order.DraftListInfo
import com.kotlin.purchaseorder.injection.component.DaggerPurchaseOrderComponent
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.cart.presenter.CartPresenter
import di.module.CommonServiceModule
import service.module.CartServiceModule

/**
 * Abstract only because setupComponent has no body; every other member declared here is
 * implemented, so a concrete screen compiles once it supplies that one method.
 */
abstract class BaseCartMvpActivity : BaseMvpActivity<CartPresenter>(), CartView {


    /**
     * This callback and each one below it do nothing. A subclass that triggers one of these
     * requests but doesn't override the matching callback loses the result with no error or log.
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

    override fun onRecentCategoryResult(path: String, recentCategoryInfo: RecentCategoryInfo) {
    }

    override fun onGoodsInCartResult(path: String, result: GoodsInCartBean) {
    }

    override fun onCartGoodsResult(path: String, result: CartGoodsBean) {
    }

    override fun onRecentGoodsResult(path: String, recentGoodsBeanInfo: RecentGoodsBeanInfo) {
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
     * Gets a plain List rather than a wrapper bean, so an override must handle the list being
     * empty itself.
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
     * Each subclass injects itself from the component built in injectComponent. A new component is built
     * on every call, not cached.
     */
    abstract fun setupComponent(orderCenterComponent: PurchaseOrderComponent?)


    /**
     * Reads activityComponent when called, so BaseMvpActivity must already have set it. The
     * argument setupComponent receives here is the result of build() and is not null, even though
     * the parameter is declared nullable.
     */
    override fun injectComponent() {
        setupComponent(DaggerPurchaseOrderComponent.builder().activityComponent(activityComponent)
                .commonServiceModule(CommonServiceModule())
                .cartServiceModule(CartServiceModule())
                .build())
        // This must stay after setupComponent. presenter is read here, so whatever the subclass
        // injects must already be in place before the view is attached.
        presenter.setView(this)
    }
}
