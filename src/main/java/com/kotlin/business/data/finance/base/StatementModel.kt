package com.kotlin.business.data.finance.base

import java.io.Serializable

/*
*合作平台累计欠款次数信息
**/
class StatementModel(
    var type: Int? = null,
    var title: String? = null,
    var orderNo: String? = null,
    var updatedAt :String? = null,
    var shouldAmount:String? = null,
    var realAmount:String? = null,
    var receiptLedgerType :String? = null
):Serializable
