/*
 * Mutable, all-nullable holder for a payment response: success flag, pay status, receipt details
 * and ids.
 */
package com.kotlin.business.data.finance.base

class CommonFinanceReps(
    var result: Boolean? = null,
    var realPayStatus: String? = null,
    var receiptNo: String? = null,
    var accountingId: Long? = null,
    var transId: Long? = null,
    var receiptStatus: Boolean? = null
)
