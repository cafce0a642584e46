package com.kotlin.base.data.protocol.goods.detail

import java.io.Serializable

/**
 * 商品条码
 */
data class BarcodeBean(var barcodeId: Long? = null, val barcode: String? = null, val unitId: Long? = null) : Serializable
