/*
 * Value-compared holder carrying a single immutable name string.
 */
package com.kotlin.altaria.data.protocol.goods

data class DisplayColumnBean(val name:String)
