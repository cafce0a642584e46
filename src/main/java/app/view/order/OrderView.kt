/*
 * Callback contract through which order-related results reach the implementing screen: carts,
 * orders, remarks, finance and ledger data, stock, printing, sharing and staff lists. Most
 * callbacks get a path string along with the result. Every method without a path has an empty
 * default body, except hideSecondLoading. Implementers must override all abstract methods, but
 * they can leave out the four defaulted ones when a screen never asks for that data.
 */
package app.view.order

import app.ui2.BaseView
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderSearchSuggestItem
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.remark.RemarkHistoryMessages
import com.kotlin.base.data.protocol.share.OrderShareQrResp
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
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean

interface OrderView : BaseView {

    fun onCartInfoResult(path: String, result: CartInfoBean)

    fun onCommonOrderResult(path: String, result: CommonOrderResp)

    /**
     * Has an empty default body, so screens that never load remark history need not override it;
     * unlike onCommonRemarkHistoryListResult, it has no path.
     */
    fun onRemarkHistoryResult(result: RemarkHistoryMessages) {}

    fun onOrderOperationLogResult(path: String, result: OrderOperationLogInfo)

    fun onDebitReceiptListResult(path: String, result: List<DebitReceiptPaymentBean>)

    fun onOrderSaveResult(path: String, result: OrderSaveRes)

    fun onOrderListResult(path: String, result: OrderListInfo)

    fun onPrintResult(path: String, result: PrintResultInfo)

    /**
     * A no-op by default, like the other callbacks without a path.
     */
    fun onStockListResult(data: List<StockBean>) {}

    fun onFinanceResult(path: String, result: CommonFinanceReps)


    fun onOrderResult(path: String, result: OrderBean)

    fun onCommonRemarkHistoryListResult(path: String, result: RemarkHistoryBeanList)

    fun onDraftResult(path: String, result: DraftReq)

    fun onCheckoutResult(path: String, result: CheckoutBean)

    fun onShareQrResult(path: String, result: OrderShareQrResp)

    fun onLedgerAccountListResult(path: String, result: List<LedgerAccount>)

    /**
     * The only method here that carries no data at all.
     */
    fun hideSecondLoading()


    fun onOrderSearchSuggestResult(data: List<OrderSearchSuggestItem>) {}

    fun onCartInfoListResult(path: String, result: CartInfoListBean)


    /**
     * Empty by default; it receives a single BatchPaymentResult with no path.
     */
    fun onBatchPaymentResult(batchPaymentResult: BatchPaymentResult) {}

    /**
     * The result parameter is named t rather than result; named-argument callers must use t.
     */
    fun onLedgerClientDetailResult(path: String, t: LedgerClientDetail)

    /**
     * Carries CartInfo from the base protocol package, unlike onCartInfoResult, which carries
     * CartInfoBean.
     */
    fun onCommonCartInfoResult(path: String, result: CartInfo)

    fun onCommonStaffResult(path: String, result: List<StaffUserBean>)


}
