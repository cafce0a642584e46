/*
 * Holds one filter option's key, value and filters strings.
 */
package com.kotlin.base.data.protocol.itembean

/**
 * 公用的筛选选项
 */
open class CommonFilterTipsBean(
    var key: String? = null,
    var value: String? = null,
    var filters: String? = null
) {
    open fun method() {

    }
}
