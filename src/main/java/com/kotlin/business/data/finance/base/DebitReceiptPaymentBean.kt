/*
 * Holds one finance record's times, channel, amount, document numbers and names; every field is
 * nullable and defaults to null, and Serializable lets it travel through Java serialization.
 */
package com.kotlin.business.data.finance.base

import java.io.Serializable

/**
 * ledgerName and receiptName are val, so only the constructor or copy() sets them.
 */
data class DebitReceiptPaymentBean(
        var createdAt: String? = null, // 创建时间
        var payChannel: Long? = null, // 支付类型
        var payChannelName: String? = null, // 支付类型名称
        var totalAmount: Long? = null, // 金额
        var updatedAt: String? = null, // 更新时间
        var receiptNo: String? = null, // 收款单号
        var paymentNo: String? = null, // 付款单号
        var staffName: String? = null, // 操作人
        var tradeType: Long? = null, // 交易类型
        var orderNo: String? = null, // 单据编号
        val ledgerName: String? = null, // 账目名称
        val receiptName: String? = null, // 收款名称
        var paymentName: String? = null // 付款名称
) : Serializable
