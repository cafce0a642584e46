/*
 * Serializable column entry pairing a key and value with selection flags.
 */
package com.kotlin.altaria.data.protocol.goods

import java.io.Serializable

data class DisplayColumn(
        var enable:Boolean//是否被选中
        ,var key:String//key
        ,var required:Boolean//是否能被选
        ,var value:String//value
):Serializable
