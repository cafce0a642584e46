/*
 * Describes one search mode option, with every field defaulting to null; as a plain class it
 * compares by reference, not by field values.
 */
package com.kotlin.goodscenter.data.protocol

class RangeSearchModel(
        var searchModeIndex: Long? = null,
        var searchModelName: String? = null,
        var searchModeType: Long? = null,
        var searchModeKey: String? = null,
        var select: Boolean? = null
)
