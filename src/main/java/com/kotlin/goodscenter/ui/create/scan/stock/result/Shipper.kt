/*
 * Holds one shipper as a code string and a name string.
 */
package com.kotlin.goodscenter.ui.create.scan.stock.result

data class Shipper(
        val shipperCode: String,
        val shipperName: String
)
