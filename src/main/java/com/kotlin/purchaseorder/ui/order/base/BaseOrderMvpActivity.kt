/*
 * Base for order screen activities. injectComponent builds the purchase-order Dagger component
 * with the common, cart and order service modules, hands it to the subclass's initComponent, then
 * registers the activity as the view of its OrderPresenter. The OrderView callbacks all have empty
 * bodies, so a subclass overrides only the results it uses and the others are silently dropped.
 * The navigation-bar setting comes from one shared config flag.
 */
package com.kotlin.purchaseorder.ui.order.base

import app.config.SupportConfig
import app.view.order.OrderView
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.share.OrderShareQrResp
import com.kotlin.base.ui.activity.BaseMvpActivity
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
import service.module.CartServiceModule
import service.module.OrderServiceModule

/**
 * Abstract because initComponent has no body; each concrete order activity implements it to inject
 * itself into the component.
 */
abstract class BaseOrderMvpActivity : BaseMvpActivity<OrderPresenter>() ,OrderView{

    override fun injectComponent() {
        // Built from the activity's own component plus three modules, and unlike the dialog
        // fragment base it also sets CartServiceModule. The built component is not stored here, so
        // a subclass that needs it later must keep the reference it receives.
        initComponent(DaggerPurchaseOrderComponent.builder()
            .activityComponent(activityComponent)
            .commonServiceModule(CommonServiceModule())
            .cartServiceModule(CartServiceModule())
            .orderServiceModule(OrderServiceModule())
            .build())

        // Must follow initComponent, because presenter is read here and any assignment made
        // during injection has to happen first.
        presenter.setView(this)
    }

    /**
     * Returns SupportConfig.IS_ENABLED unchanged, so every order activity takes its navigation-bar
     * darkness from that single flag.
     */
    override fun isNavigationBarDark(): Boolean? {
        return SupportConfig.IS_ENABLED
    }

    /**
     * Receives the newly built component. Implementations do their injection here, and it
     * completes before presenter.setView is called.
     */
    abstract fun initComponent(orderCenterComponent: PurchaseOrderComponent?)

    /**
     * Each result callback below receives the path string and its result and does nothing with
     * them. Override the ones an activity needs, because results that are not overridden are
     * discarded.
     */
    override fun onOrderResult(path: String, result: OrderBean) {
    }

    override fun onDebitReceiptListResult(path: String, result: List<DebitReceiptPaymentBean>) {
    }

    override fun onCheckoutResult(path: String, result: CheckoutBean) {
    }

    override fun onFinanceResult(path: String, result: CommonFinanceReps) {
    }

    override fun onOrderListResult(path: String, result: OrderListInfo) {
    }

    override fun onOrderOperationLogResult(path: String, result: OrderOperationLogInfo) {
    }

    override fun onCartInfoResult(path: String, result: CartInfoBean) {
    }

    override fun onCartInfoListResult(path: String, result: CartInfoListBean) {
    }

    override fun onCommonOrderResult(path: String, result: CommonOrderResp) {
    }

    override fun onLedgerClientDetailResult(path: String, t: LedgerClientDetail) {
    }

    override fun onCommonRemarkHistoryListResult(path: String, result: RemarkHistoryBeanList) {
    }

    override fun onOrderSaveResult(path: String, result: OrderSaveRes) {
    }

    override fun onDraftResult(path: String, result: DraftReq) {
    }

    override fun onLedgerAccountListResult(path: String, result: List<LedgerAccount>) {
    }

    override fun onCommonStaffResult(path: String, result: List<StaffUserBean>) {
    }

    override fun onPrintResult(path: String, result: PrintResultInfo) {
    }

    override fun onShareQrResult(path: String, result: OrderShareQrResp) {
    }

    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
    }

    /**
     * Empty, so hiding the second loading indicator is a no-op unless a subclass overrides it.
     */
    override fun hideSecondLoading() {
    }
}
