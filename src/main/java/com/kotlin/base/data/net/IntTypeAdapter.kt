/*
 * Reads lenient JSON into Int? and writes plain numbers or JSON null.
 */
package com.kotlin.base.data.net

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Int 字段的 Gson 适配：服务端可能返回数字、布尔(true=1/false=0)或数字字符串，空串和 null 读作 null。
 */
class IntTypeAdapter : TypeAdapter<Int?>() {
    override fun write(out: JsonWriter, value: Int?) {
        if (value == null) out.nullValue() else out.value(value)
    }

    override fun read(reader: JsonReader): Int? {
        // Any other token is read as a number, so 3.9 gives 3; an object or array token makes
        // nextDouble throw.
        return when (reader.peek()) {
            JsonToken.NULL -> { reader.nextNull(); null }
            JsonToken.BOOLEAN -> if (reader.nextBoolean()) 1 else 0
            JsonToken.STRING -> {
                val text = reader.nextString()
                // The string "12.7" parses as a double and toInt truncates it to 12, while "abc"
                // gives null.
                when (text) {
                    "true" -> 1
                    "false" -> 0
                    else -> text.toDoubleOrNull()?.toInt()
                }
            }
            else -> reader.nextDouble().toInt()
        }
    }
}
