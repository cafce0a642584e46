/*
 * Defines the callbacks through which order presenters return results to a sales-order screen; it
 * extends BaseView. Most methods take a path first, so one screen can tell which of its requests a
 * shared result type answers. Every method without a body must be written by each implementing
 * screen. onStockListResult, onOrderSearchSuggestResult, onOrderAndCartResult and onCombineFailed
 * have empty defaults, so a screen overrides them only when it makes those requests. Several
 * callbacks carry no path, so each of those can only serve one kind of request per screen.
 */
package view

import app.ui2.BaseView
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderSearchSuggestItem
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.share.OrderShareQrResp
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
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean

/**
 * 销售订单页面的结果回调（销售单据的数据类型），path 区分同一页面发出的不同请求
 */
interface OrderView : BaseView {
    fun onCartInfoResult(path: String, result: CartInfoBean)
    fun onCommonOrderResult(path: String, result: CommonOrderResp)
    fun onOrderOperationLogResult(path: String, result: OrderOperationLogInfo)
    /**
     * List results come as plain lists, so an empty list is a valid answer, not an error.
     */
    fun onDebitReceiptListResult(path: String, result: List<DebitReceiptPaymentBean>)
    fun onOrderSaveResult(path: String, result: OrderSaveRes)
    fun onOrderListResult(path: String, result: OrderListInfo)
    fun onPrintResult(path: String, result: PrintResultInfo)
    /**
     * Has an empty default and no path; screens that never load stock leave it alone.
     */
    fun onStockListResult(data: List<StockBean>) {}
    fun onFinanceResult(path: String, result: CommonFinanceReps)
    fun onOrderResult(path: String, result: OrderBean)
    /**
     * Matches RemarkHistoryView's method signature, so a screen that implements both meets both
     * with one override.
     */
    fun onCommonRemarkHistoryListResult(path: String, result: RemarkHistoryBeanList)
    fun onDraftResult(path: String, result: DraftReq)
    fun onCheckoutResult(path: String, result: CheckoutBean)
    fun onShareQrResult(path: String, result: OrderShareQrResp)
    fun onLedgerAccountListResult(path: String, result: List<LedgerAccount>)
    fun hideSecondLoading()
    fun onOrderSearchSuggestResult(data: List<OrderSearchSuggestItem>) {}
    fun onCartInfoListResult(path: String, result: CartInfoListBean)
    /**
     * The parameter name t is used as is; overrides may rename it.
     */
    fun onLedgerClientDetailResult(path: String, t: LedgerClientDetail)
    fun onCommonCartInfoResult(path: String, result: CartInfo)
    fun onCommonStaffResult(path: String, result: List<StaffUserBean>)
    /**
     * Like onOrderExportResult below, it has no path, so two requests of this kind from one screen
     * cannot be told apart.
     */
    fun onPayStatusResult(result: PayStatusResult)
    fun onOrderExportResult(result: OrderExportInfo)
    // 订单详情和订单商品一起返回
    fun onOrderAndCartResult(bean: OrderAndCartInfoBean) {}
    // 订单详情和订单商品合并请求失败
    fun onCombineFailed() {}
}
