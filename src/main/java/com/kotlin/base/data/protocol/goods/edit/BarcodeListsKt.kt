/*
 * Deep-copies a BarcodeLists by passing each barcode through Barcode.copyDeep into a fresh list,
 * so the copy shares no list or Barcode object with the source; a null barcode list yields an
 * empty one.
 */
@file:JvmName("BarcodeListsKt")

package com.kotlin.base.data.protocol.goods.edit

fun BarcodeLists.copyDeep(): BarcodeLists {
    val barcodeLists = BarcodeLists()
    val arrayList = java.util.ArrayList<Barcode>()
    this.barcodes?.forEach {
        arrayList.add(it.copyDeep())
    }
    barcodeLists.barcodes = arrayList
    barcodeLists.unitId = this.unitId
    barcodeLists.unitRef = this.unitRef
    return barcodeLists
}
