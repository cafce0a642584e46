package com.kotlin.elritor.data.protocol.response

//获取对账单水单返回结果
class GetStatementOrderBillResult(
        //电子水单文件临时下载地址
        val images: List<String>,
)
