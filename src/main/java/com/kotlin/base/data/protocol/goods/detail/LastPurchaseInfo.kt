/*
 * Last purchase record: quantities, amount, price, unit and order time.
 */
package com.kotlin.base.data.protocol.goods.detail

/**
 * orderTime stays a raw string; quantities are Doubles, so fractions are allowed.
 */
data class LastPurchaseInfo(val orderNumbers: Double,
                            val orderBaseUnitNumbers: Double, // 基本单位进货数量
                            val orderAmount: Double,
                            val price: Double,
                            val unitId: Long,
                            val unitName: String,
                            val orderTime: String,
                            val number: Double)
