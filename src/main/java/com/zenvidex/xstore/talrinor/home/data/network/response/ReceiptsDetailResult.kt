/*
 * Holds one receipt's detail as parsed from a JSON response by Gson, including its goods lines,
 * source and target warehouses, totals, status and print count.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

import com.google.gson.annotations.SerializedName

/**
 * Only the document number has an explicit JSON key; every other property uses its own name.
 */
data class ReceiptsDetailResult(
    @SerializedName("InventoryDocumentsNum") val inventoryDocumentsNum: String,
    val goodsInfo: List<GoodsInfo>,
    val goodsNum: Int,
    val inventoryDocumentId: Int,
    val num: Double,
    val orderType: Int,
    val remark: String,
    val sourceWarehouseName: String,
    val staffUserName: String,
    val status: Int,
    val statusText: String,
    val targetWarehouseName: String,
    val time: String,
    val timeStamp: Int,
    val totalPrice: Double,
    val printTimes: Long?

)
