/*
 * Integer codes for batch cart actions: discount, fixed price, fixed number, delete.
 */
package com.kotlin.ordercenter.data.protocol.cart

object BatchACType {
    val DISCOUNT : Int = 1
    val FIXED_PRICE : Int = 2
    val FIEXED_NUMBER : Int = 3
    val DELETE : Int = 4
}
