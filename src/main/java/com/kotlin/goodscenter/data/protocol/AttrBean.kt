/*
 * Holds one attribute with its option list and a Long-keyed map of selected options. Every field
 * is nullable, defaults to null, and the class is Java-serializable.
 */
package com.kotlin.goodscenter.data.protocol

import java.io.Serializable

data class AttrBean(
    var attrId: Long? = null,
    var attrName: String? = null,
    var options: List<AttrOption>? = null,
    var selectOptions: HashMap<Long, AttrOption>? = null,
    var optionsCount: Int? = null,
    var select: Boolean? = null
) : Serializable
