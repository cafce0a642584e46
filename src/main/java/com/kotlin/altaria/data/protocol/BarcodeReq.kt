/*
 * Wraps request options; by default it holds a new list with one default BarcodeItemReq.
 */
package com.kotlin.altaria.data.protocol

data class BarcodeReq(var options:List<BarcodeItemReq>? = arrayListOf(BarcodeItemReq()))
