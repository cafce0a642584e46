/*
 * Serializable checkout summary for an order: the address, money amounts kept as strings, ledger
 * entries, the staff member, and lists of changed, invalid and price-list-invalid goods.
 */
package com.kotlin.ordercenter.data.protocol.cart

import com.kotlin.base.data.protocol.user.Address
import java.io.Serializable

/**
 * Every field is nullable with a default, so it can be built empty; balance starts at "0" and
 * orderOutStepLibrary at false.
 */
data class CheckoutBean(
    var address: Address? = null,
    var balance: String? = "0",
    var paidAmount: String? = null,
    var goodsAmount: String? = null,
    var unpaidAmount: String? = null,
    var ledgers: List<Ledger>? = null,
    var orderOutStepLibrary: Boolean? = false,  // 订单趟出是否跳过库存
    var oweAmount: String? = null, // 该客户欠款金额
    var staffId: Long? = null, // 订单相关的员工信息
    var staffName: String? = null,
    var changeGoods: List<ChangeGood>? = null, // 改变的商品
    var invalidGoods: List<InvalidGood>? = null, // 失效的商品
    var sellPriceListGoods:List<InvalidGood>? = null, // 失效的报价类型的商品
    var businessAt:String? = null
) : Serializable
