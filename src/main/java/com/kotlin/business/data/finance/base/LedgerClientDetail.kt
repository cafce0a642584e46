package com.kotlin.business.data.finance.base

/*
*合作平台账单详情
**/
data class LedgerClientDetail(
    var balance: Double? = 0.0,
    var cardName: String? = null,
    var cardNo: String? = null,
    var cardType: String? = null,
    var companyId: Long? = null,
    var createAt: String? = null,
    var debit: Double? = 0.0,
    var isCustom: Boolean,
    var lastReceiptTime: String? = null,
    var ledgerId: Long? = null,
    var ledgerName: String? = null,
    var status: String? = null,
    var updateAt: String? = null,
    var userId: Long? = null

)
