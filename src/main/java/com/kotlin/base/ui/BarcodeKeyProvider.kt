/*
 * Supplies one fixed string key for barcode values through a singleton object.
 */
package com.kotlin.base.ui

object BarcodeKeyProvider {
    val barcodeKey = "barcodeForUnitId"
}
