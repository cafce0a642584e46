/*
 * Serializable attribute option holding an id, a display value and a selection flag.
 */
package com.kotlin.goodscenter.data.protocol

import java.io.Serializable

data class AttrOption(var optionId: Long? = null, var value: String? = null, var select:Boolean? = null) : Serializable
