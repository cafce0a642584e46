/*
 * Holds the fields of a batch write-off request and is Serializable, so the whole request can be
 * passed along as one object. copyDeep builds a new instance and sets each of its nine fields from
 * the source.
 */
package com.kotlin.business.data.finance

import com.kotlin.base.data.utils.BooleanStringType
import java.io.Serializable

/**批量核销*/
data class BatchReceiptReq(
    var channelType : String? = null,//支付渠道
	var clientId: Long? = null,//客户ID
	var comment: String? = null,//备注
	var debitId: List<String>? = null,//借方id
	var ledgerId: Long? = null,//账户id
	var receiptAmount: String? = null,//核销金额
	var receiptType : Int? = null,//核销类型，见BatchReceiptType
	var scanPaymentCode: String? = null,// 扫描条码
	var useBalance : Int? = BooleanStringType.NONE.reqNumber,//是否使用余额
) : Serializable

/**复制出一个新的BatchReceiptReq对象，各字段逐个赋值*/
fun BatchReceiptReq.copyDeep() : BatchReceiptReq {
	// Starts from the default values and then overwrites every field. As a result, useBalance
	// takes the source's value, even when that value is null, rather than keeping the
	// BooleanStringType.NONE default.
	val bean = BatchReceiptReq()
	bean.channelType = this.channelType
	bean.clientId = this.clientId
	bean.comment = this.comment
	bean.debitId = this.debitId
	bean.ledgerId = this.ledgerId
	bean.receiptAmount = this.receiptAmount
	bean.receiptType = this.receiptType
	bean.scanPaymentCode = this.scanPaymentCode
	bean.useBalance = this.useBalance
	return bean
}
