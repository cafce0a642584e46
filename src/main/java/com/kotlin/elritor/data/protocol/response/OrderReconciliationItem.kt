package com.kotlin.elritor.data.protocol.response

//返回的列表数据
data class OrderReconciliationItem(
        val createdAt: String?,//消费时间
        val debitAmount: String?,//应结金额
        val orderAmount: String?,//订单金额
        val orderId: String?,//平台编号id
        val orderNo: String?,//内部订单号
        val sortNumber: String?,//序号
        val staffName: String?,//员工姓名
        val totalAmount: String?//底下总计用的总消费金额
)
