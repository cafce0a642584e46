/*
 * Callbacks a finance list screen implements: each kind of list result (debit, receipt, order,
 * transaction and balance) arrives through its own method with its typed payload and a path
 * string, alongside whatever BaseView declares.
 */
package app.finance.view

import app.ui2.BaseView
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.business.data.finance.BalanceListInfo
import com.kotlin.business.data.finance.DebitListInfo
import com.kotlin.business.data.finance.ReceiptListInfo
import com.kotlin.business.data.finance.TransListInfo

interface FinanceListView : BaseView {
    // 欠款列表
    fun onDebitListLoaded(path: String, result: DebitListInfo)
    // 回笼款列表
    fun onReceiptListLoaded(path: String, result: ReceiptListInfo)
    // 订单列表
    fun onOrderListLoaded(path: String, result: OrderListInfo)
    // 交易列表
    fun onTransListLoaded(path: String, result: TransListInfo)
    // 余额列表
    fun onBalanceListLoaded(path: String, result: BalanceListInfo)
}
