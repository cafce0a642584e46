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
     * Reports the stored count, not the size of data, so the two can differ.
     */
    override fun getDataCount(): Long? {
        return this.count
    }
    /**
     * Returns the held list itself, or null when unset.
     */
    override fun getDataList(): ArrayList<TransBean>? {
        return this.data
    }
}
