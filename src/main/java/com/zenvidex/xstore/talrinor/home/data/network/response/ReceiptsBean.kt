/*
 * Holds one inventory document row with its number, goods count, source and target warehouses,
 * staff, status and time.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the document number from the capitalised key InventoryDocumentsNum, and printTimes is
 * nullable, so a missing value stays null.
 */
data class ReceiptsBean(
    @SerializedName("InventoryDocumentsNum") val inventoryDocumentsNum: String,
    val goodsNum: Int,
    val inventoryDocumentId: Int,
    val orderType: Int,
    val sourceWarehouseName: String,
    val staffUserName: String,
    val status: Int,
    val statusText: String,
    val targetWarehouseName: String,
    val time: String,
    val timeStamp: Int,
    val printTimes:Long?

)
