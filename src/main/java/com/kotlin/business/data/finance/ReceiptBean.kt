package com.kotlin.business.data.finance

/**
 * @des:实收详情列表Bean
 */
data class ReceiptBean(
        var comment: String? = null,
        var createdAt: String? = null,
        var totalAmount: Double? = null,
        var tradeNo: String? = null,
        var transId: Long? = null,
        var updatedAt: String? = null,
        var staffName: String? = null,
        var tradeType: Long? = null,
        var orderNo: String? = null,
        var receiptLedgerId: Long? = null,//流水ID
        var receiptLedgerType: Long? = null,//流水账本类型
        var paymentLedgerId:Long? = null,//实退ID

        var paymentLedgerType:Long? = null)//实退账本类型
