/*
 * Offers the cart-screen base for fragments that extend LazyFragment with CartPresenter instead of
 * BaseMvpFragment. All listed CartView callbacks are empty, leaving subclasses to override the
 * results they consume. injectComponent builds a PurchaseOrderComponent from mActivityComponent
 * and fresh CommonServiceModule and CartServiceModule instances. It hands that component to
 * setupComponent and only afterwards attaches this fragment with mPresenter.setView. LazyFragment
 * decides when injectComponent is invoked.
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
import com.kotlin.base.ui.fragment.LazyFragment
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
 * Abstract for setupComponent alone; a concrete cart fragment on this base implements that method
 * and overrides whichever callbacks it needs.
 */
abstract class BaseCartMvpLazyFragment : LazyFragment<CartPresenter>(), CartView {

    /**
     * A no-op like every callback here; a result of this type reaches the subclass only if the
     * subclass overrides this method.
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

    /**
     * Receives the component injectComponent has just built. The subclass must finish injecting
     * mPresenter before returning, because setView is called on it next.
     */
    abstract fun setupComponent(orderCenterComponent: PurchaseOrderComponent?)


    /**
     * Needs mActivityComponent set before LazyFragment calls this. Repeated calls each build a
     * separate component and attach the view again.
     */
    override fun injectComponent() {

        setupComponent(DaggerPurchaseOrderComponent.builder().activityComponent(mActivityComponent)
                .commonServiceModule(CommonServiceModule())
                .cartServiceModule(CartServiceModule())
                .build())
        // Kept after setupComponent so setView goes to the presenter just injected, not to any
        // earlier value of the field.
        mPresenter.setView(this)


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

    override fun onCommonInventoryInfoBeanListResult(path: String, result: List<InventoryInfoBean>) {
    }

    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
    }

    override fun onCommonRemarkHistoryListResult(path: String, remarkHistoryBeanList: RemarkHistoryBeanList) {
    }

    override fun onFindGoodsInLibResult(path: String, goods: GoodsInLib) {
    }
}
