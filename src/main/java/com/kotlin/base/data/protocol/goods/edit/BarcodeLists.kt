/*
 * Serializable list of barcodes paired with a unit id and unit reference.
 */
package com.kotlin.base.data.protocol.goods.edit

import java.io.Serializable

data class BarcodeLists(
        var barcodes: ArrayList<Barcode>? = null,
        var unitId: Long? = null,
        var unitRef: String? = null
) : Serializable
