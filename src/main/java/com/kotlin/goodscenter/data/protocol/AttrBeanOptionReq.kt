/*
 * Plain request holder for an option's value, index and id, each nullable and null by default.
 */
package com.kotlin.goodscenter.data.protocol

data class AttrBeanOptionReq(
    var value: String? = null,
    var index: Long? = null,
    var optionId: Long? = null
)
