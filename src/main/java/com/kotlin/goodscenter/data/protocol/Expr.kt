/*
 * Serializable expression holding an operator, a price type and a numeric value, each nullable.
 */
package com.kotlin.goodscenter.data.protocol

import java.io.Serializable

data class Expr(
    var operator: String? = null,
    var priceType: Long? = null,
    var value: Double? = null
): Serializable
