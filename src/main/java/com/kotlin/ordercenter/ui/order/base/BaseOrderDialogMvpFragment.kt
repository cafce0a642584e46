/*
 * Gives order-center dialog fragments one place to build their dependency graph, and a default for
 * every OrderView callback. injectComponent builds an OrderComponent from the activity component
 * plus the common and order service modules. It stores that component, passes it to the subclass
 * through bindComponent, and only then attaches this fragment to the presenter as its view. Each
 * result callback is either empty or forwards to OrderView's own default, so a concrete dialog
 * overrides just the results its requests produce.
 */
package com.kotlin.ordercenter.ui.order.base

import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderSearchSuggestItem
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.share.OrderShareQrResp
import com.kotlin.base.ui.fragment.BaseRightDialogMvpFragment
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
import di.data.OrderServiceModule
import di.module.CommonServiceModule
import view.OrderView

/**
 * Subclasses only have to implement bindComponent, because every OrderView callback here already
 * has a body.
 */
abstract class BaseOrderDialogMvpFragment : BaseRightDialogMvpFragment<OrderPresenter>(), OrderView {

    /**
     * Holds the component built in injectComponent, so subclasses can reach it later; it stays
     * null until injectComponent has run, and code reading it earlier gets null.
     */
    var orderCenterComponent: OrderComponent? = null

    override fun injectComponent() {
        // Unlike the activity base, this builder adds no CartServiceModule, only the common and
        // order service modules on top of mActivityComponent.
        orderCenterComponent = DaggerOrderComponent.builder().activityComponent(mActivityComponent)
                .commonServiceModule(CommonServiceModule())
                .orderServiceModule(OrderServiceModule())
                .build()
        // The subclass injects itself here, and setView comes after, so it acts on the presenter
        // as it stands once that injection is done.
        bindComponent(orderCenterComponent)
        mPresenter.setView(this)
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        // Runs after the parent's setup, so ImmersionBar's default bar styling for this fragment
        // is applied last.
        ImmersionBar.with(this).init()
    }

    /**
     *  子类用构建好的组件完成自身的注入
     */
    abstract fun bindComponent(orderCenterComponent: OrderComponent?)


    /*******************************************cart相关控制********************************************************* */
    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
    }

    /**
     * Empty bodies mean any result that a subclass does not override is dropped silently; an
     * override can branch on path if it serves several requests.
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
        // Calls OrderView's own default body explicitly; the qualified super names the interface,
        // so the call does not resolve against BaseRightDialogMvpFragment.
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
     * Does nothing by default, so a dialog that shows a second loading state must override this to
     * hide it.
     */
    override fun hideSecondLoading() {
    }

    override fun onOrderExportResult(result: OrderExportInfo) {
    }

    override fun onCartInfoListResult(path: String, result: CartInfoListBean) {
    }

    override fun onOrderAndCartResult(bean: OrderAndCartInfoBean) {
        // Forwards to OrderView's default in the same way as the search-suggest callback.
        super<OrderView>.onOrderAndCartResult(bean)
    }

    override fun onPrintResult(path: String, result: PrintResultInfo) {
    }

    override fun onFinanceResult(path: String, result: CommonFinanceReps) {
    }

    override fun onStockListResult(list: List<StockBean>) {
        super<OrderView>.onStockListResult(list)
    }

    override fun onCombineFailed() {
        // This failure callback runs OrderView's default rather than an empty body, so that
        // default still happens unless a subclass overrides it without calling super.
        super<OrderView>.onCombineFailed()
    }
}
