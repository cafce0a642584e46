/*
 * Request whose optional enabled filter stays null unless set.
 */
package com.kotlin.altaria.data.protocol.goods

class FieldListReq(var enabled: Boolean? = null)
