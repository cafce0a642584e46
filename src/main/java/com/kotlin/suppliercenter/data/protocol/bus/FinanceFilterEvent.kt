/*
 * Carries a finance list request with optional source and module tags; it does not extend
 * BaseEvent.
 */
package com.kotlin.suppliercenter.data.protocol.bus

import com.kotlin.business.data.finance.base.CommonFinanceListReq
import java.io.Serializable

class FinanceFilterEvent(
        var commonFinanceListReq: CommonFinanceListReq,
        var from: String? = null,
        var moduleType: String? = null
) : Serializable
