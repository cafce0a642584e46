/*
 * Base fragment for order screens. It builds the order Dagger component, passes it to the subclass
 * and binds the fragment to its OrderPresenter. Each OrderView callback has an empty default, so a
 * subclass overrides only the results it handles. It also turns an OrderListReq into a one-line
 * filter summary for the list header, and builds a default request covering the current month.
 */
package com.kotlin.ordercenter.ui.order.base

import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.data.protocol.order.OrderListReqTime
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.share.OrderShareQrResp
import com.kotlin.base.ui.fragment.BaseMvpFragment
import com.kotlin.base.utils.DateRangeFormatter
import com.kotlin.base.utils.DateUtils
import com.kotlin.business.data.finance.base.CommonFinanceReps
import com.kotlin.business.data.finance.base.DebitReceiptPaymentBean
import com.kotlin.business.data.finance.base.LedgerAccount
import com.kotlin.business.data.finance.base.LedgerClientDetail
import com.kotlin.business.data.finance.payment.PayStatusResult
import com.kotlin.ordercenter.data.protocol.cart.CartInfoBean
import com.kotlin.ordercenter.data.protocol.cart.CartInfoListBean
import com.kotlin.ordercenter.data.protocol.cart.CheckoutBean
import com.kotlin.ordercenter.data.protocol.cart.DraftReq
import com.kotlin.ordercenter.data.protocol.order.CommonOrderResp
import com.kotlin.ordercenter.data.protocol.order.OrderExportInfo
import com.kotlin.ordercenter.data.protocol.order.OrderOperationLogInfo
import com.kotlin.ordercenter.data.protocol.order.OrderSaveRes
import com.kotlin.ordercenter.injection.component.DaggerOrderComponent
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.order.presenter.OrderPresenter
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import di.data.CartServiceModule
import di.data.OrderServiceModule
import di.module.CommonServiceModule
import java.util.Date
import view.OrderView

abstract class BaseOrderMvpFragment : BaseMvpFragment<OrderPresenter>(), OrderView {

    override fun injectComponent() {
        // The component goes to setOrderComponent before mPresenter.setView, so whatever the
        // subclass does with it has already run when the view is bound to the presenter.
        setOrderComponent(
            DaggerOrderComponent.builder().activityComponent(mActivityComponent)
                .commonServiceModule(CommonServiceModule())
                .cartServiceModule(CartServiceModule())
                .orderServiceModule(OrderServiceModule())
                .build()
        )
        mPresenter.setView(this)
    }

    /**
     * Declared nullable, although injectComponent always passes a freshly built component.
     */
    abstract fun setOrderComponent(orderCenterComponent: OrderComponent?)

    override fun onOrderListResult(path: String, result: OrderListInfo) {}

    override fun hideSecondLoading() {}

    override fun onCartInfoResult(path: String, result: CartInfoBean) {}

    override fun onCartInfoListResult(path: String, result: CartInfoListBean) {}

    override fun onCommonCartInfoResult(path: String, result: CartInfo) {}

    override fun onDraftResult(path: String, result: DraftReq) {}

    override fun onOrderSaveResult(path: String, result: OrderSaveRes) {}

    override fun onCommonOrderResult(path: String, result: CommonOrderResp) {}

    override fun onCheckoutResult(path: String, result: CheckoutBean) {}

    override fun onOrderResult(path: String, result: OrderBean) {}

    override fun onPayStatusResult(result: PayStatusResult) {}

    override fun onShareQrResult(path: String, result: OrderShareQrResp) {}

    override fun onOrderExportResult(result: OrderExportInfo) {}

    override fun onCommonStaffResult(path: String, result: List<StaffUserBean>) {}

    override fun onCommonRemarkHistoryListResult(path: String, result: RemarkHistoryBeanList) {}

    override fun onFinanceResult(path: String, result: CommonFinanceReps) {}

    override fun onDebitReceiptListResult(path: String, result: List<DebitReceiptPaymentBean>) {}

    override fun onPrintResult(path: String, result: PrintResultInfo) {}

    override fun onLedgerClientDetailResult(path: String, t: LedgerClientDetail) {}

    override fun onLedgerAccountListResult(path: String, result: List<LedgerAccount>) {}


    override fun onOrderOperationLogResult(path: String, result: OrderOperationLogInfo) {}

    fun onDataEmpty() {
    }


    /**
     * Open hook with an empty default; subclasses that show a filter banner override it, typically
     * with the bean from buildFilterTips.
     */
    open fun showFilterTips(filter: CommonFilterTipsBean) {}

    /**
     * Appends one label per active filter, each followed by "、", in a fixed order: time range,
     * keyword, status, valid orders, source, pay, stock, then warehouse. The warehouse label is
     * always added, so the text is never empty. Example: keyword "abc" with an empty warehouseIds
     * list gives "abc、全部仓库".
     */
    fun buildFilterTips(orderListReq: OrderListReq, orderCount: Int,onClick: ()->Unit): CommonFilterTipsBean {
        val sb=StringBuilder()
        // The range is shown only when both ends are non-empty; that check also guarantees time is
        // non-null, which the !! on the next line relies on.
        if(!orderListReq.time?.startedAt.isNullOrEmpty() && !orderListReq.time?.endedAt.isNullOrEmpty()){
            sb.append(DateRangeFormatter.formatRange(orderListReq.time!!.startedAt!!,orderListReq.time!!.endedAt!!))
            sb.append("、")
        }
        if(!orderListReq.keyWord.isNullOrEmpty()){
            sb.append(orderListReq.keyWord)
            sb.append("、")
        }

        orderListReq.orderStatus?.let {
            // "anyOrderStatus" means no status filter. Any value other than confirm or finished
            // falls into the cancelled label.
            if(it!="anyOrderStatus"){
                sb.append(when(it){
                   "confirm"->"已确认"
                    "finished"->"已完成"
                    else->"已取消" })
                sb.append("、")
            }
        }

        // Only the presence of the list matters; its contents are not inspected.
        orderListReq.orderStatusList?.let {
            sb.append("有效订单")
            sb.append("、")
        }

        // Any source other than "offline" is labelled as an online order.
        orderListReq.source?.let {
            sb.append(if(it=="offline") "代客开单" else "线上订单")
            sb.append("、")
        }

        orderListReq.payStatus?.let {
            if(it!="anyPayStatus"){
                // Any pay status other than "paid" is labelled as owing.
                sb.append(if(it=="paid") "收款单" else "欠款")
                sb.append("、")
            }
        }
        orderListReq.stockStatus?.let {
            if(it!="anyStockStatus"){
                sb.append(if(it=="unstocked") "待出库" else "已出库")
                sb.append("、")
            }
        }

        // A single non-zero id shows that warehouse's name from AppSettings.stocks, falling back
        // to the id as digits. An empty list, several ids or an id of 0 all show the
        // all-warehouses label.
        if(orderListReq.warehouseIds.size==1 && orderListReq.warehouseIds[0]!=0){
            var mStockname:String?=null
            AppSettings.stocks?.firstOrNull {
                it.warehouseId==orderListReq.warehouseIds[0]
            }?.apply {
                mStockname=name
            }
            sb.append(mStockname ?: orderListReq.warehouseIds[0].toString())
        }else{
            sb.append("全部仓库")
        }
        sb.append("、")
        // drop the trailing separator
        if(sb.length>2){
            sb.deleteCharAt(sb.lastIndexOf("、"))
        }


        // The anonymous subclass makes the bean's method() run the caller's onClick. orderCount is
        // passed as its decimal string.
        return object : CommonFilterTipsBean(orderCount.toString(), sb.toString()) {
            override fun method() {
                onClick()
            }
        }
    }

    /**
     * Gives the first page (empty after cursor) with 20 rows, confirmed orders only, and the
     * current month's first and last day as the time range.
     */
    fun createDefaultRequest(): OrderListReq {
        // The map's "first" and "last" entries, formatted as yyyy-MM-dd, become startedAt and
        // endedAt below.
        val dates = DateUtils.getMonthBounds(Date(), "yyyy-MM-dd", false)
        val orderReq = OrderListReq()
        orderReq.after = ""
        orderReq.limit = 20
        orderReq.orderStatus = "confirm"
        orderReq.time = OrderListReqTime().apply {
            startedAt = dates["first"].toString()
            endedAt = dates["last"].toString()
        }
        return orderReq
    }
}
