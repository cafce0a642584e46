/*
 * Request body carrying a single optional barcode string.
 */
package com.kotlin.base.data.protocol

data class BarCodeReq(
    var barcode: String? = null
)
