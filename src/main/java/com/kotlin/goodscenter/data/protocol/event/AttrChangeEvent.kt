/*
 * Data class event holding one Boolean flag, isOpenSingeAttr, compared by value.
 */
package com.kotlin.goodscenter.data.protocol.event

data class AttrChangeEvent(var isOpenSingeAttr: Boolean)
