/*
 * Holds one transfer record linking a payment ledger and a receipt ledger, with its amount, order,
 * card type, names, numbers and timestamp strings.
 */
package com.kotlin.business.data.finance

/**
 * Every property is nullable and defaults to null, so an instance can be created with no
 * arguments.
 */
data class TransBean
(
        var orderId: Long?= null,
        var orderNo: String?= null,
        var totalAmount: Double?= null,
        var paymentLedgerId: Long?= null,
        var receiptLedgerId: String?= null,
        var cardType: Int?= null,
        var comment: String?= null,
        var createdAt: String?= null,
        var updatedAt: String?= null,
        var receiptNo: String?= null,
        var paymentNo: String?= null,
        var receiptName: String?= null,
        var paymentName: String?= null,
)
