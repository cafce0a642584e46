/*
 * Serializable holder whose pageSize defaults to 1 and allowPrintPrice to false, while the other
 * three fields default to null.
 */
package com.kotlin.altaria.data.protocol.print

import java.io.Serializable

class TagPrintPageSize(
    var pageSize: Long? = 1,
    var name: String? = null,
    var allowPrintPrice: Boolean? = false,
    var printPriceImage: String? = null,
    var noPrintPriceImage: String? = null
):Serializable
