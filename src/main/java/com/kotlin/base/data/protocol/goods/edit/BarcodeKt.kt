/*
 * Builds a new Barcode with the same four values, so reassigning fields on one copy leaves the
 * other unchanged.
 */
@file:JvmName("BarcodeKt")

package com.kotlin.base.data.protocol.goods.edit

fun Barcode.copyDeep(): Barcode {
    val barcode = Barcode()
    barcode.barcode = this.barcode
    barcode.barcodeId = this.barcodeId
    barcode.unitId = this.unitId
    barcode.unitRef = this.unitRef
    return barcode
}
