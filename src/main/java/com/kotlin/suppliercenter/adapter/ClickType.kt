/*
 * Names the click kinds that client list rows report to their listener.
 */
package com.kotlin.suppliercenter.adapter

object ClickType {
    const val HEADER_CLICK = "HEADER_CLICK"
    const val ADUIT_CLICK = "ADUIT_CLICK"
    const val ORDER_CLICK = "ORDER_CLICK"
}
