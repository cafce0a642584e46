package com.kotlin.elritor.data.protocol.response

//获取结算单总结算单的返回结果
data class GetStatementResult(
        val count: Int,//搜索到的订单个数
        val data: List<Statement>,//每个商户拆分的一笔账单
        val endTotalDebitAmount: String,//期末应结
        val startTotalDebitAmount: String,//期初应结
        val totalOrderAmount: String,//总消费金额
        val totalReceiptAmount: String,//总收款
)
