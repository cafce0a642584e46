/*
 * Returns a new barcode with the same id, barcode and unit.
 */
package com.kotlin.base.data.protocol.goods.detail

fun BarcodeBean.copyDeep() = BarcodeBean(barcodeId, barcode, unitId)
