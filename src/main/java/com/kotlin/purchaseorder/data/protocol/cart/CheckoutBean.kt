package com.kotlin.purchaseorder.data.protocol.cart

import java.io.Serializable

/**
 * 结算实体类
 * 包含结算相关的数据，如余额、已付金额、商品金额、未付金额等
 * 同时包含账本列表、员工信息、变更商品和失效商品等信息
 */
data class CheckoutBean (
    var balance: String? = "0", // 账户余额
    var paidAmount: String? = null, // 已支付金额
    var goodsAmount: String? = null, // 商品总金额
    var unpaidAmount: String? = null, // 未支付金额
    var ledgers: List<Ledger>? = null, // 账本列表
    var orderOutStepLibrary: Boolean? = false, // 订单出库步骤库标记
    var orderInStepLibrary: Boolean? = false, // 订单入库步骤库标记
    var oweAmount: String? = null, // 欠款金额
    var staffId: Long? = null, // 员工ID
    var staffName: String? = null, // 员工姓名
    var changeGoods:  List<ChangeGood>? = null, // 变更的商品列表
    var invalidGoods: List<InvalidGood>? = null // 失效的商品列表
) : Serializable
