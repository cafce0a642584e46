/*
 * Builds a new BatchPaymentReq by copying each field one by one.
 */
package com.kotlin.business.data.finance

fun BatchPaymentReq.copyDeep(): BatchPaymentReq {
   // debitId is passed by reference, so both objects share one list.
   return BatchPaymentReq(
       clientId = this.clientId,
       comment = this.comment,
       debitId = this.debitId,
       ledgerId = this.ledgerId,
       receiptAmount = this.receiptAmount,
       receiptType = this.receiptType,
       useBalance = this.useBalance
   )
}
