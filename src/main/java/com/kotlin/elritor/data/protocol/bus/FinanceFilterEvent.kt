/*
 * Carries a finance list request, an optional source tag and an optional module type as a
 * serializable value.
 */
package com.kotlin.elritor.data.protocol.bus

import com.kotlin.business.data.finance.base.CommonFinanceListReq
import java.io.Serializable

class FinanceFilterEvent(var commonFinanceListReq: CommonFinanceListReq,var from:String? = null,var moduleType : String? = null) :
    Serializable {
}
