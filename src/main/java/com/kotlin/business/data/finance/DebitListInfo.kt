/*
 * Holds a debt list response: a record count, the records, and amount and balance totals, exposing
 * count and records through the shared finance list interface.
 */
package com.kotlin.business.data.finance

import com.kotlin.business.data.finance.base.BaseFinanceListInfoBean

/**
 * Description:欠款列表数据
 */
data class DebitListInfo(var count: Long? = null,
                         var data: ArrayList<DebitBean>? = null,
                         var totalDebitAmount: Double? = null,
                         var totalOrderAmount: Double? = null,
                         var clientBalance: Double? = null,
                         var totalBalance: Double? = null) : BaseFinanceListInfoBean<DebitBean> {

    override val dataCount: Long?
        get() = count

    /**
     * Returns the same list held in data, not a copy, and null when data is unset.
     */
    override val dataList: ArrayList<DebitBean>?
        get() = data

}
