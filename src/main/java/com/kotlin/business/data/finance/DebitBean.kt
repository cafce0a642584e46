/*
 * Holds one debit record's amounts and its order details, plus a selection flag.
 */
package com.kotlin.business.data.finance

/**借方对象*/
data class DebitBean(
    var balanceAmount: Long? = null,
    var comment: String? = null,
    var createdAt: String? = null,
    var debitAmount: Long? = null,
    var debitId: Long? = null,
    var orderAmount: Double? = null,
    var orderId: Long? = null,
    var orderNo: String? = null,
    var receiptAmount : Long? = null,
    var refundAmount : Long? = null,
    var updatedAt: String? = null,
    var debitType: Int? = null
) {
    /**
     * Declared in the class body, so equals, hashCode, toString and copy ignore it, and it starts
     * false.
     */
    var isSelect: Boolean = false//是否被选中
}
