/*
 * Holds an attribute id, an option id and a value, each nullable and null by default.
 */
package com.kotlin.base.data.protocol.goods.edit

import java.io.Serializable

data class Combine(
        var attrId: Long? = null,
        var optionId: Long? = null,
        var value: String? = null
) : Serializable
