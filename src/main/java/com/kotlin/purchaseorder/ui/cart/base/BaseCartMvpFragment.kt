/*
 * Gives cart screens built as fragments a shared base on BaseMvpFragment with CartPresenter. The
 * listed CartView callbacks are empty, so subclasses override only what they use. injectComponent
 * builds a PurchaseOrderComponent from mActivityComponent and new service modules. It hands that
 * component to setupComponent so the subclass can inject itself, then calls mPresenter.setView
 * with this fragment. setView is reached only after setupComponent returns.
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
import com.kotlin.base.ui.fragment.BaseMvpFragment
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
 * Abstract only for setupComponent; a concrete cart fragment implements that method and overrides
 * whichever callbacks it needs.
 */
abstract class BaseCartMvpFragment : BaseMvpFragment<CartPresenter>(), CartView {


    /**
     * Every callback in this class is empty, so a result arriving here is dropped silently unless
     * the subclass overrides it.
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
     * Subclasses must inject into themselves inside this call, because mPresenter is read as soon
     * as it returns. Deferring injection past this point leaves setView to run on whatever
     * mPresenter holds at that moment.
     */
    abstract fun setupComponent(orderCenterComponent: PurchaseOrderComponent?)


    /**
     * Depends on mActivityComponent being set before BaseMvpFragment calls this. Each call builds
     * a new component with new CommonServiceModule and CartServiceModule instances.
     */
    override fun injectComponent() {

        setupComponent(DaggerPurchaseOrderComponent.builder().activityComponent(mActivityComponent)
                .commonServiceModule(CommonServiceModule())
                .cartServiceModule(CartServiceModule())
                .build())
        mPresenter.setView(this)


    }

    /**
     * Callbacks resume after the injection code; they stay empty like those above, so the same
     * override rule applies.
     */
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
