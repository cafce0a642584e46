/*
 * Save request keyed "printSetting" by default, carrying one nullable string value.
 */
package com.kotlin.altaria.data.protocol

data class BarcodeItemSaveReq(
    var key:String? = "printSetting",
    var value:String? = null
)
