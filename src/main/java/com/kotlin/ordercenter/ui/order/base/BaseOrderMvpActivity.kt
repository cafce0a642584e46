/*
 * Base for order-center activities that builds their dependency graph and gives every OrderView
 * callback a default. injectComponent builds an OrderComponent from activityComponent with the
 * common, cart and order service modules. It hands that component straight to the subclass's
 * bindComponent without keeping a reference, and then registers this activity as the presenter's
 * view. Result callbacks are either empty or forward to OrderView's defaults, so concrete screens
 * override only what they need.
 */
package com.kotlin.ordercenter.ui.order.base

import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderSearchSuggestItem
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.share.OrderShareQrResp
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.business.data.finance.base.CommonFinanceReps
import com.kotlin.business.data.finance.base.DebitReceiptPaymentBean
import com.kotlin.business.data.finance.base.LedgerAccount
import com.kotlin.business.data.finance.base.LedgerClientDetail
import com.kotlin.business.data.finance.payment.PayStatusResult
import com.kotlin.ordercenter.data.protocol.cart.CartInfoBean
import com.kotlin.ordercenter.data.protocol.cart.CartInfoListBean
import com.kotlin.ordercenter.data.protocol.cart.CheckoutBean
import com.kotlin.ordercenter.data.protocol.cart.DraftReq
import com.kotlin.ordercenter.data.protocol.cart.OrderAndCartInfoBean
import com.kotlin.ordercenter.data.protocol.order.CommonOrderResp
import com.kotlin.ordercenter.data.protocol.order.OrderExportInfo
import com.kotlin.ordercenter.data.protocol.order.OrderOperationLogInfo
import com.kotlin.ordercenter.data.protocol.order.OrderSaveRes
import com.kotlin.ordercenter.injection.component.DaggerOrderComponent
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.order.presenter.OrderPresenter
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import app.config.SupportConfig
import di.data.CartServiceModule
import di.data.OrderServiceModule
import di.module.CommonServiceModule
import view.OrderView

/**
 * Subclasses must supply bindComponent; all OrderView callbacks already have bodies here, so an
 * activity implements only the ones its requests use.
 */
abstract class BaseOrderMvpActivity : BaseMvpActivity<OrderPresenter>(), OrderView {

    /**
     *  子类用构建好的组件完成自身的注入
     */
    abstract fun bindComponent(orderCenterComponent: OrderComponent?)

    /**
     * Order matters here: the component is built and bound before presenter.setView, so the view
     * is attached to the presenter as it stands after the subclass's own injection.
     */
    override fun injectComponent() {
        // Includes CartServiceModule alongside the common and order modules. The built component
        // is not stored, so only the subclass holds on to it if it needs it later.
        bindComponent(
                DaggerOrderComponent.builder().activityComponent(activityComponent)
                        .commonServiceModule(CommonServiceModule())
                        .cartServiceModule(CartServiceModule())
                        .orderServiceModule(OrderServiceModule())
                        .build()
        )
        presenter.setView(this)
    }

    /**
     * Ties navigation bar darkness to the shared SupportConfig flag, so every activity built on
     * this base follows the same setting rather than deciding per screen.
     */
    override fun isNavigationBarDark(): Boolean? {
        return SupportConfig.IS_ENABLED
    }


    /*******************************************cart相关控制********************************************************* */
    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
    }

    /**
     * Empty bodies mean a result with no override in the subclass is ignored; an override receives
     * path alongside the result and can branch on it.
     */
    override fun onCommonStaffResult(path: String, result: List<StaffUserBean>) {

    }

    /*******************************************common订单Path********************************************************* */
    override fun onCheckoutResult(path: String, result: CheckoutBean) {

    }

    override fun onDraftResult(path: String, result: DraftReq) {
    }

    override fun onOrderResult(path: String, result: OrderBean) {
    }

    override fun onCommonOrderResult(path: String, result: CommonOrderResp) {
    }

    override fun onOrderSearchSuggestResult(list: List<OrderSearchSuggestItem>) {
        // The qualified super picks OrderView's default body, not anything inherited from
        // BaseMvpActivity.
        super<OrderView>.onOrderSearchSuggestResult(list)
    }

    override fun onDebitReceiptListResult(path: String, result: List<DebitReceiptPaymentBean>) {
    }

    override fun onLedgerClientDetailResult(path: String, t: LedgerClientDetail) {

    }

    override fun onLedgerAccountListResult(path: String, result: List<LedgerAccount>) {

    }

    override fun onCommonRemarkHistoryListResult(
        path: String,
        result: RemarkHistoryBeanList
    ) {

    }

    /*******************************************包含info的common订单Path********************************************************* */
    override fun onOrderListResult(path: String, result: OrderListInfo) {
    }

    override fun onShareQrResult(path: String, result: OrderShareQrResp) {
    }

    override fun onOrderOperationLogResult(path: String, result: OrderOperationLogInfo) {
    }

    override fun onCartInfoResult(path: String, result: CartInfoBean) {
    }

    override fun onOrderSaveResult(path: String, result: OrderSaveRes) {
    }

    override fun onPayStatusResult(result: PayStatusResult) {
    }

    /**
     * Empty by default, so an activity that shows a second loading indicator must override this to
     * hide it.
     */
    override fun hideSecondLoading() {
    }

    override fun onOrderExportResult(result: OrderExportInfo) {

    }

    override fun onCartInfoListResult(path: String, result: CartInfoListBean) {
    }

    override fun onOrderAndCartResult(bean: OrderAndCartInfoBean) {
        // Forwards to OrderView's default, like the search-suggest, stock and combine-failure
        // callbacks.
        super<OrderView>.onOrderAndCartResult(bean)
    }

    override fun onPrintResult(path: String, result: PrintResultInfo) {
    }

    override fun onFinanceResult(path: String, result: CommonFinanceReps) {
    }

    override fun onStockListResult(list: List<StockBean>) {
        // The stock list also goes to OrderView's default body unless a subclass overrides this.
        super<OrderView>.onStockListResult(list)
    }

    override fun onCombineFailed() {
        // The combine failure likewise runs OrderView's default; an override that adds handling
        // should still call this super to keep that default behaviour.
        super<OrderView>.onCombineFailed()
    }
}
