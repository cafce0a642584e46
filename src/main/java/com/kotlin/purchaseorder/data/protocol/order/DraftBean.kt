/*
 * Holds one saved draft and builds a display label for its business party.
 */
package com.kotlin.purchaseorder.data.protocol.order

import com.kotlin.base.data.protocol.order.Business

data class DraftBean(
    var draftId: Long? = null,
    var business: Business? = null,
    var createdAt: String? = null,
    var goodsAmount: String? = null,
    var goodsKind: Long? = null,
    var orderId: Long? = null,
    var remark: String? = null,
    var staffId: Long? = null,
    var staffName: String? = null
) {
    /**
     * Returns clientName-companyName, or clientName alone when companyName is null or empty, or
     * the fixed fallback when both are null or empty; with only companyName X it gives -X.
     */
    fun getShowCompanyName(): String {
        if (business == null || business!!.clientName.isNullOrEmpty()) {
            if (business == null || business!!.companyName.isNullOrEmpty())
                return "其他供应商"
        }
        val companyName = if (business == null || business!!.companyName.isNullOrEmpty()) {
            ""
        } else {
            "-" + business?.companyName
        }
        return (business?.clientName ?: "") + companyName
    }
}
