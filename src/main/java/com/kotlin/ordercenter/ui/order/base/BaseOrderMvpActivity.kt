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
import com.kotlin.ordercenter.injection.component.OrderCenterComponentBuilder
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.order.presenter.OrderPresenter
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import app.config.SupportConfig
import di.data.CartServiceModule
import di.data.OrderServiceModule
import di.module.CommonServiceModule
import app.view.order.OrderView

/**
 * Gives the same callback defaults as the dialog fragment base: an empty body ignores a result
 * until a subclass overrides it.
 */
abstract class BaseOrderMvpActivity : BaseMvpActivity<OrderPresenter>(), OrderView {

    /**
     *  子类用构建好的组件完成自身的注入
     */
    abstract fun bindComponent(orderCenterComponent: OrderComponent?)

    override fun initView2() {
        // The component is not stored here, so a subclass that needs it after injection must keep
        // the reference passed to bindComponent. A cart service module is added alongside the
        // common and order ones.
        bindComponent(
                OrderCenterComponentBuilder.builder().activityComponent(activityComponent)
                        .commonServiceModule(CommonServiceModule())
                        .cartServiceModule(CartServiceModule())
                        .orderServiceModule(OrderServiceModule())
                        .build()
        )
        // Runs after bindComponent so the view is set on the presenter that the subclass injection
        // supplies.
        presenter.setView(this)
    }

    /**
     * The return type is nullable, but this always gives the SupportConfig.IS_ENABLED flag as it
     * is.
     */
    override fun isNavigationBarDark(): Boolean? {
        return SupportConfig.IS_ENABLED
    }


    /*******************************************cart相关控制********************************************************* */
    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
    }

    override fun onCommonStaffResult(path: String, result: List<StaffUserBean>) {

    }

    /*******************************************common订单Path********************************************************* */
    override fun o(path: String, result: CheckoutBean) {

    }

    override fun m(path: String, result: DraftReq) {
    }

    override fun y(path: String, result: OrderBean) {
    }

    override fun O0(path: String, result: CommonOrderResp) {
    }

    override fun x(list: MutableList<OrderSearchSuggestItem>) {
        // Forwards to OrderView's default body instead of dropping the result, as do the other
        // super<OrderView> calls below.
        super<OrderView>.x(list)
    }

    override fun v(path: String, result: MutableList<DebitReceiptPaymentBean>) {
    }

    override fun e(path: String, t: LedgerClientDetail) {

    }

    override fun V(path: String, result: MutableList<LedgerAccount>) {

    }

    override fun onCommonRemarkHistoryListResult(
        path: String,
        result: RemarkHistoryBeanList
    ) {

    }

    /*******************************************包含info的common订单Path********************************************************* */
    override fun f(path: String, result: OrderListInfo) {
    }

    override fun R(path: String, result: OrderShareQrResp) {
    }

    override fun a1(path: String, result: OrderOperationLogInfo) {
    }

    override fun A0(path: String, result: CartInfoBean) {
    }

    override fun e1(path: String, result: OrderSaveRes) {
    }

    override fun P0(result: PayStatusResult) {
    }

    override fun k() {
    }

    override fun K1(result: OrderExportInfo) {

    }

    override fun Q1(path: String, result: CartInfoListBean) {
    }

    override fun o0(bean: OrderAndCartInfoBean) {
        super<OrderView>.o0(bean)
    }

    override fun L(path: String, result: PrintResultInfo) {
    }

    override fun s(path: String, result: CommonFinanceReps) {
    }

    override fun b(list: List<StockBean>) {
        super<OrderView>.b(list)
    }

    override fun E0() {
        super<OrderView>.E0()
    }
}
