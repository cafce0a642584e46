/*
 * Lists the price visibility choices, each carrying its string key.
 */
package com.kotlin.base.data.protocol.setting

enum class StoreShowPriceType(var key: String) {
    none("none"),
    client("client"),
    all("all")
}
