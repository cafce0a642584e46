/*
 * Holds a receipt detail list response with count, records and total amount, exposing count and
 * records through the shared finance list interface.
 */
package com.kotlin.business.data.finance

import com.kotlin.business.data.finance.base.BaseFinanceListInfoBean

/**
 * @des:实收详情列表Bean
 */
data class ReceiptListInfo(var count: Long? = null,
                           var data: ArrayList<ReceiptBean>? = null,
                           var totalAmount: Double? = null) : BaseFinanceListInfoBean<ReceiptBean> {
    override val dataCount: Long?
        get() = count

    override val dataList: ArrayList<ReceiptBean>?
        get() = data

}
