/*
 * View contract for finance list screens, with one callback per list kind (transactions, debits,
 * orders, balances, receipts), each taking the request path and that list's result object, on top
 * of BaseView's loading and error callbacks.
 */
package view.finance

import app.ui2.BaseView
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.business.data.finance.BalanceListInfo
import com.kotlin.business.data.finance.DebitListInfo
import com.kotlin.business.data.finance.ReceiptListInfo
import com.kotlin.business.data.finance.TransListInfo

interface FinanceListView : BaseView {
  fun onTransListResult(path: String, result: TransListInfo)
  fun onDebitListResult(path: String, result: DebitListInfo)
  fun onOrderListResult(path: String, result: OrderListInfo)
  fun onBalanceListResult(path: String, result: BalanceListInfo)
  fun onReceiptListResult(path: String, result: ReceiptListInfo)
}
