/*
 * Carries a quick payment request: the amount, the paying ledger's id and name, the receiving
 * user's id and name, and a comment, all nullable.
 */
package com.kotlin.business.data.finance.payment

import java.io.Serializable

data class FinanceQuickPaymentReq(//快速支付
    var comment: String? = null,
    var paymentAmount: Long? = null, // 出账金额
    var paymentLedgerId: Long? = null,//出账户id
    var paymentName: String? = null,//出账户名
    var receiptName: String? = null,
    var receiptUserId: Long? = null
):Serializable
