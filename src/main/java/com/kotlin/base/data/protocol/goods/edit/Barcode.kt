/*
 * Serializable barcode entry linking a barcode string and its id to a unit.
 */
package com.kotlin.base.data.protocol.goods.edit

import java.io.Serializable

data class Barcode(
        var barcode: String? = null,
        var barcodeId: Long? = null,
        var unitId: Long? = null,
        var unitRef: String? = null
) : Serializable
