/*
 * Base for right-side dialog fragments on order screens: it builds the purchase-order Dagger
 * component, passes it to the subclass, then attaches the fragment to its OrderPresenter as the
 * view. Control runs from injectComponent to the subclass's initComponent and then to setView, so
 * a subclass must finish its injection inside initComponent. Every OrderView callback has an empty
 * body, so each subclass overrides only the results it handles and the rest are dropped.
 */
package com.kotlin.purchaseorder.ui.order.base

import app.view.order.OrderView
import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.share.OrderShareQrResp
import com.kotlin.base.ui.fragment.BaseRightDialogMvpFragment
import com.kotlin.business.data.finance.base.CommonFinanceReps
import com.kotlin.business.data.finance.base.DebitReceiptPaymentBean
import com.kotlin.business.data.finance.base.LedgerAccount
import com.kotlin.business.data.finance.base.LedgerClientDetail
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoBean
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoListBean
import com.kotlin.purchaseorder.data.protocol.cart.CheckoutBean
import com.kotlin.purchaseorder.data.protocol.cart.DraftReq
import com.kotlin.purchaseorder.data.protocol.order.CommonOrderResp
import com.kotlin.purchaseorder.data.protocol.order.OrderOperationLogInfo
import com.kotlin.purchaseorder.data.protocol.order.OrderSaveRes
import com.kotlin.purchaseorder.injection.component.DaggerPurchaseOrderComponent
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.order.presenter.OrderPresenter
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import di.module.CommonServiceModule
import service.module.OrderServiceModule

/**
 * Abstract only because initComponent has no body; the whole OrderView contract is already met
 * here.
 */
abstract class BaseOrderDialogMvpFragment : BaseRightDialogMvpFragment<OrderPresenter>() ,OrderView {


    /**
     * Null until injectComponent runs. Afterwards it holds the same component given to
     * initComponent, so later code can reuse it instead of building another.
     */
    var orderCenterComponent: PurchaseOrderComponent? = null
    override fun initImmersionBar() {
        // The superclass setup runs before ImmersionBar is initialised for this fragment.
        super.initImmersionBar()
        ImmersionBar.with(this).init()
    }

    override fun injectComponent() {
        // The component is built from the host's activity component plus the common and order
        // service modules. Unlike the activity base, no cart service module is set here.
        orderCenterComponent = DaggerPurchaseOrderComponent.builder()
            .activityComponent(mActivityComponent)
            .commonServiceModule(CommonServiceModule())
            .orderServiceModule(OrderServiceModule())
            .build()
        // Subclasses inject themselves here, and this must finish before the next line reads
        // mPresenter.
        initComponent(orderCenterComponent)
        mPresenter.setView(this)


    }

    abstract fun initComponent(orderCenterComponent: PurchaseOrderComponent?)

    /**
     * Each callback below receives the path string and its result and does nothing with them. A
     * subclass overrides the ones it needs, and any other result that reaches here is ignored.
     */
    override fun onOrderResult(path: String, result: OrderBean) {
    }

    override fun onLedgerAccountListResult(path: String, result: List<LedgerAccount>) {
    }

    override fun onDebitReceiptListResult(path: String, result: List<DebitReceiptPaymentBean>) {
    }

    override fun onPrintResult(path: String, result: PrintResultInfo) {
    }

    override fun onCheckoutResult(path: String, result: CheckoutBean) {
    }

    override fun onFinanceResult(path: String, result: CommonFinanceReps) {
    }

    override fun onOrderOperationLogResult(path: String, result: OrderOperationLogInfo) {
    }

    override fun onOrderListResult(path: String, result: OrderListInfo) {
    }

    override fun onShareQrResult(path: String, result: OrderShareQrResp) {
    }

    override fun onDraftResult(path: String, result: DraftReq) {
    }

    override fun onCartInfoResult(path: String, result: CartInfoBean) {
    }

    override fun onCartInfoListResult(path: String, result: CartInfoListBean) {
    }

    override fun onCommonOrderResult(path: String, result: CommonOrderResp) {
    }

    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
    }

    override fun onCommonStaffResult(path: String, result: List<StaffUserBean>) {
    }

    override fun onLedgerClientDetailResult(path: String, t: LedgerClientDetail) {
    }

    override fun onOrderSaveResult(path: String, result: OrderSaveRes) {
    }

    override fun onCommonRemarkHistoryListResult(path: String, result: RemarkHistoryBeanList) {
    }

    /**
     * Left empty, so hiding the second loading indicator does nothing unless a subclass overrides
     * it.
     */
    override fun hideSecondLoading() {
    }
}
