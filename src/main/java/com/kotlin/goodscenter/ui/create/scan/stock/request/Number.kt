/*
 * Pairs an optional quantity with an optional SKU id, and either one may be null.
 */
package com.kotlin.goodscenter.ui.create.scan.stock.request

data class Number(
    val number: Double?,
    val skuId: Long?
)
