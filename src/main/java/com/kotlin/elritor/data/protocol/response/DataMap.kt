package com.kotlin.elritor.data.protocol.response

//对账列表中的一条数据
data class DataMap(val dataMap: OrderReconciliationItem)
