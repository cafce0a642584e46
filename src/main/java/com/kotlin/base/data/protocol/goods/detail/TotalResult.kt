/*
 * Immutable totals: base-unit quantity, count of goods kinds and order amount.
 */
package com.kotlin.base.data.protocol.goods.detail

data class TotalResult(val baseUnitNumbers: Double, val goodsKinds: Int, val orderAmount: Double)
