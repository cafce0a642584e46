/*
 * Serializable price change parameters: a list of Expr plus an optional priceBasedOn value.
 */
package com.kotlin.goodscenter.data.protocol

import java.io.Serializable

data class ModifyPriceParams(
    var exprs: List<Expr>? = null,
    var priceBasedOn: Long? = null,
) : Serializable
