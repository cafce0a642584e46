/*
 * Holds a saved order draft and builds a display label from its business party.
 */
package com.kotlin.ordercenter.data.protocol.order

import com.kotlin.base.data.protocol.order.Business

data class DraftBean(var draftId:Long? = null ,   var business: Business? = null,
                     var createdAt: String? = null, var goodsAmount: String? = null,var goodsKind :Long? = null,
                     var orderId: Long? = null,var remark :String? = null,var staffId: Long? = null,
                     var staffName:String? = null){


        val showCompanyName: String get() {
                // The fixed placeholder is used only when both names are null or empty.
                if(business?.clientName.isNullOrEmpty() && business?.companyName.isNullOrEmpty()){
                        return "散客";
                }
                // A dash is added only with a company name: client "A" and company "B" give "A-B",
                // and company alone gives "-B".
                val businessName = if(business?.companyName.isNullOrEmpty()) "" else "-"+business?.companyName;
                return  (business?.clientName ?: "") +businessName;
        }


}
