/*
 * Carries a count, two Double totals and a BalanceBean list, and exposes the list and count
 * through BaseFinanceListInfoBean.
 */
package com.kotlin.business.data.finance

import com.kotlin.business.data.finance.base.BaseFinanceListInfoBean
import java.util.ArrayList

data class BalanceListInfo(
    var count: Long? = null,// 列表数据条数
    var totalReceipt: Double? = null,// 总收款
    var totalConsume: Double? = null,// 总消耗
    var data: ArrayList<BalanceBean>? = null, // 数据集
)  : BaseFinanceListInfoBean<BalanceBean>{
    /**
     * Both getters read the current properties, so reassigning data or count later shows through.
     */
    override val dataList: ArrayList<BalanceBean>?
        get() = data
    override val dataCount: Long?
        get() = count
}
