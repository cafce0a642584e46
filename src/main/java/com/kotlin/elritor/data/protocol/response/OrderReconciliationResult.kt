package com.kotlin.elritor.data.protocol.response

//返回的主体数据
data class OrderReconciliationResult(
        val companyName: String,//所属企业名称
        val dataMapList: List<DataMap>?,//列表数据
        val hasNextPage: Int,//是否有下页  0无下页  1有下页
        val mobile: String,//手机号
        val name: String,//用户姓名
        val telephone: String,//固定电话
        val totalCount: Int,//总数量
        val totalDebitAmount: String,//底下总计用的应结金额
        val totalOrderAmount: String,//底下总计用的订单金额
        val totalReceiptAmount: String,//底下总计用的实级支付（记满立减，记满减）
)
