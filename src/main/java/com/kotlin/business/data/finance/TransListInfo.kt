/*
 * Wraps a list of transfer records with a count and start and end total amounts.
 */
package com.kotlin.business.data.finance

import com.kotlin.business.data.finance.base.BaseFinanceListInfoBean
import java.util.ArrayList

data class TransListInfo(
        var count: Long?= null,
        var data: ArrayList<TransBean>? = null, // 是ArrayList， 不是 MutableList
        var endTotalAmount: Double?= null,
        var startTotalAmount: Double?= null,
) : BaseFinanceListInfoBean<TransBean> {
    /**
     * Passes count through unchanged, so null stays null.
     */
    override val dataCount: Long?
        get() = this.count
    /**
     * Returns the data list itself rather than a copy.
     */
    override val dataList: ArrayList<TransBean>?
        get() = this.data
}
