/*
 * Request option keyed "printSetting"; each default instance gets a new one-item list holding
 * "autoBarCode".
 */
package com.kotlin.altaria.data.protocol

data class BarcodeItemReq
    (
    var key:String? = "printSetting",
    var value:List<String>? = arrayListOf("autoBarCode"))
