/*
 * Holds one key and value string pair, compared by value.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

data class OrderInfo(
    val key: String,
    val value: String
)
