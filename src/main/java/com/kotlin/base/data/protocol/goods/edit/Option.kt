/*
 * Pairs an option id with its value text; the copy assigns both immutable fields, so it shares
 * nothing mutable with the original.
 */
package com.kotlin.base.data.protocol.goods.edit

import java.io.Serializable

data class Option @JvmOverloads constructor(
    /**
     * optionId
     */
    var optionId: Long? = null,

    /**
     * value
     */
    var value: String? = null
) : Serializable
fun Option.copyDeep(): Option {
    val bean = Option()
    bean.optionId = this.optionId
    bean.value = this.value
    return bean

}
