/*
 * Carries a quick receipt request: the amount, the receiving ledger's id and name, the paying
 * user, a channel type and a scanned payment code.
 */
package com.kotlin.business.data.finance.receipt

data class FinanceQuickReceiptReq(//快速收款
    var comment: String? = null,
    var paymentName: String? = null,
    var paymentUserId: Long? = null,
    var receiptAmount: Long? = null,//收账金额
    var receiptLedgerId: Long? = null,//收账户ID
    var receiptName: String? = null,//收账户名
    var channelType: String? = null,
    var scanPaymentCode: String? = null
)
