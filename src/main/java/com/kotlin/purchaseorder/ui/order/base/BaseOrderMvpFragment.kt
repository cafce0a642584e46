/*
 * Serves as the shared base for order screens: it wires the purchase-order Dagger component and
 * the OrderPresenter, and gives each OrderView callback an empty or super-delegating body so a
 * subclass overrides only the results it handles. injectComponent builds the component, hands it
 * to the subclass, then binds the presenter to this view. Two helpers support order lists: one
 * builds the default request for the current month, the other turns a request's active filters
 * into a tip bean holding the result count and a separator-joined summary.
 */
package com.kotlin.purchaseorder.ui.order.base

import app.view.order.OrderView
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.data.protocol.order.OrderListReqTime
import com.kotlin.base.data.protocol.order.OrderSearchSuggestItem
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.remark.RemarkHistoryMessages
import com.kotlin.base.data.protocol.share.OrderShareQrResp
import com.kotlin.base.ui.fragment.BaseMvpFragment
import com.kotlin.base.utils.DateRangeFormatter
import com.kotlin.base.utils.DateUtils
import com.kotlin.business.data.finance.base.BatchPaymentResult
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
import java.util.Date

abstract class BaseOrderMvpFragment : BaseMvpFragment<OrderPresenter>(), OrderView {


    /**
     * Order matters here: the subclass's injectOrderCenterComponent receives the built component
     * and should inject itself there, so that mPresenter exists before setView binds it to this
     * fragment.
     */
    override fun injectComponent() {
        this.injectOrderCenterComponent(
            DaggerPurchaseOrderComponent.builder()
                .activityComponent(this.mActivityComponent)
                .commonServiceModule(CommonServiceModule())
                .cartServiceModule(CartServiceModule())
                .orderServiceModule(OrderServiceModule())
                .build()
        )
        this.mPresenter.setView(this)
    }

    /**
     * The parameter is nullable, but injectComponent always passes a freshly built component.
     */
    abstract fun injectOrderCenterComponent(orderCenterComponent: PurchaseOrderComponent?)
    /**
     * Empty bodies like this one let subclasses override only the result callbacks they need, and
     * any result that is not handled is dropped.
     */
    override fun onOrderResult(path: String, result: OrderBean) {
    }


    override fun onCommonStaffResult(path: String, result: List<StaffUserBean>) {
    }

    /**
     * This one delegates to the OrderView default instead of doing nothing, as do the other super
     * calls further down.
     */
    override fun onStockListResult(list: List<StockBean>) {
        super.onStockListResult(list)
    }

    override fun onOrderListResult(path: String, result: OrderListInfo) {
    }


    override fun onOrderSaveResult(path: String, result: OrderSaveRes) {
    }

    override fun onCheckoutResult(path: String, result: CheckoutBean) {
    }


    override fun onCommonOrderResult(path: String, result: CommonOrderResp) {
    }

    /**
     * This is a hook for subclasses to display the bean from buildFilterTips, and it does nothing
     * by default.
     */
    open fun showFilterTips(filter: CommonFilterTipsBean) {
    }

    // Builds the summary text of the active order list filters
    fun buildFilterTips(orderListReq: OrderListReq, count: Int, method: () -> Unit): CommonFilterTipsBean {
        val tips = StringBuilder()
        // The date range is added only when both bounds are non-empty, so a half-set range adds
        // nothing to the tips.
        if (!orderListReq.time?.startedAt.isNullOrEmpty() && !orderListReq.time?.endedAt.isNullOrEmpty()) {
            tips.append(
                DateRangeFormatter.formatRange(
                    orderListReq.time!!.startedAt!!,
                    orderListReq.time!!.endedAt!!
                )
            )
            tips.append("、")
        }
        if (!orderListReq.keyWord.isNullOrEmpty()) {
            tips.append(orderListReq.keyWord)
            tips.append("、")
        }
        // Any status other than the two checked values, including an unknown one, falls into the
        // third label.
        if (orderListReq.orderStatus != null && orderListReq.orderStatus != "anyOrderStatus") {
            val orderStatus = orderListReq.orderStatus
            tips.append(if (orderStatus == "confirm") "已确认" else if (orderStatus == "finished") "已完成" else "已取消")
            tips.append("、")
        }
        // Any non-null list, even an empty one, adds the same fixed label, and its contents are
        // never read.
        if (orderListReq.orderStatusList != null) {
            tips.append("有效订单")
            tips.append("、")
        }
        if (orderListReq.source != null) {
            tips.append(if (orderListReq.source == "offline") "代客开单" else "线上订单")
            tips.append("、")
        }

        if (orderListReq.payStatus != null && orderListReq.payStatus != "anyPayStatus") {
            val payStatus = orderListReq.payStatus
            tips.append(if (payStatus == "paid") "收款单" else "欠款")
            tips.append("、")
        }
        if (orderListReq.stockStatus != null && orderListReq.stockStatus != "anyStockStatus") {
            val stockStatus = orderListReq.stockStatus
            tips.append(if (stockStatus == "unstocked") "未入库" else "已入库")
            tips.append("、")
        }

        // Only a single nonzero warehouse id gets named, looked up in AppSettings.stocks with the
        // raw id as the fallback. Zero, several or no ids all show the all-warehouses label.
        if (orderListReq.warehouseIds.size == 1 && orderListReq.warehouseIds[0] != 0) {
            val stockList = AppSettings.stocks
            val stockBean = stockList?.firstOrNull { it.warehouseId == orderListReq.warehouseIds[0] }
            tips.append(stockBean?.name ?: orderListReq.warehouseIds[0].toString())
        } else {
            tips.append("全部仓库")
        }

        // Every part ends with the separator, so the trailing one is stripped. For example,
        // keyWord "abc" with orderStatus "confirm" and no warehouses gives "abc、<confirm
        // label>、<all-warehouses label>".
        tips.append("、")
        if (tips.length > 2) {
            tips.deleteCharAt(tips.lastIndexOf("、"))
        }
        // The count is passed as a string alongside the joined summary text.
        return object : CommonFilterTipsBean(count.toString(), tips.toString()) {
            override fun method() {
                method()
            }
        }
    }

    /**
     * The default list request starts at the first page with an empty after cursor and 20 rows. It
     * lists confirmed orders dated from the first to the last day of the current month, as
     * yyyy-MM-dd strings.
     */
    fun buildDefaultOrderListReq(): OrderListReq {
        val dateMap = DateUtils.getMonthBounds(Date(), "yyyy-MM-dd", false)
        return OrderListReq().apply {
            this.after = ""
            this.limit = 20
            this.orderStatus = "confirm"
            this.time = OrderListReqTime().apply {
                startedAt = (dateMap["first"]).toString()
                endedAt = (dateMap["last"]).toString()
            }
        }
    }

    override fun onBatchPaymentResult(result: BatchPaymentResult) {
        super.onBatchPaymentResult(result)
    }

    override fun onPrintResult(path: String, result: PrintResultInfo) {
    }


    override fun onRemarkHistoryResult(result: RemarkHistoryMessages) {
        super.onRemarkHistoryResult(result)
    }

    override fun onDraftResult(path: String, result: DraftReq) {
    }

    override fun onCartInfoListResult(path: String, result: CartInfoListBean) {
    }

    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
    }

    override fun onCartInfoResult(path: String, result: CartInfoBean) {
    }

    override fun onOrderOperationLogResult(path: String, result: OrderOperationLogInfo) {
    }

    override fun onOrderSearchSuggestResult(list: List<OrderSearchSuggestItem>) {
        super.onOrderSearchSuggestResult(list)
    }



    override fun onCommonRemarkHistoryListResult(path: String, result: RemarkHistoryBeanList) {
    }

    override fun onFinanceResult(path: String, result: CommonFinanceReps) {
    }


    override fun onDebitReceiptListResult(path: String, result: List<DebitReceiptPaymentBean>) {
    }

    override fun onLedgerClientDetailResult(path: String, t: LedgerClientDetail) {
    }

    override fun onLedgerAccountListResult(path: String, result: List<LedgerAccount>) {
    }

    /**
     * This is a no-op, so a secondary loading indicator stays visible unless a subclass overrides
     * it.
     */
    override fun hideSecondLoading() {
    }

    override fun onShareQrResult(path: String, result: OrderShareQrResp) {
    }
}
