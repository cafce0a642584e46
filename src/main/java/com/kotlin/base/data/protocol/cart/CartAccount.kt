package com.kotlin.base.data.protocol.cart

import java.io.Serializable

/**
 * 购物车里往来单位的汇总：名称、业务员、结算账本，历史下单次数和总额（进货车页的供应商信息行读取）。
 */
data class CartAccount(
    var client_name: String? = null,
    var sale_name: String? = null,
    var credit_book: String? = null,
    var acc_name: String? = null,
    var order_cnt: String? = null,
    var order_sum: String? = null
) : Serializable
