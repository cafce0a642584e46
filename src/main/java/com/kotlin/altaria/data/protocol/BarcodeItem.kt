/*
 * Key-value entry whose key defaults to "printSetting"; printSetting and value start null.
 */
package com.kotlin.altaria.data.protocol

data class BarcodeItem(
    var key:String?="printSetting",
    var printSetting:String?=null,
    var value:String?=null
)
