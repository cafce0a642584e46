/*
 * Holds a page of statement records with debit, order and receipt totals, exposing count and data
 * through the generic list interface.
 */
package com.kotlin.business.data.finance.base

import java.util.ArrayList

/*
*合作平台累计欠款次数总信息
**/
data class StatementModelListInfo(
    /**
     * 总条数
     */
    var count: Long? = null,

    /**
     * 欠款次数列表数据
     */
    var data: ArrayList<StatementModel>? = null,
    /**
     * 总期末欠款金额
     */
    var endTotalDebitAmount: Double? = null,

    /**
     * 总期初欠款金额
     */
    var startTotalDebitAmount: Double? = null,

    /**
     * 订单总额
     */
    var totalOrderAmount: Double? = null,

    /**
     * 总收款金额
     */
    var totalReceiptAmount: Double? = null,

    ) : BaseFinanceListInfoBean<StatementModel> {
    /**
     * Passes count through unchanged, so a null count stays null.
     */
    override val dataCount: Long?
        get() = count
    /**
     * Returns the same list object, not a copy.
     */
    override val dataList: ArrayList<StatementModel>?
        get() = data
}
