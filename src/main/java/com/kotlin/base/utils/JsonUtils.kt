/*
 * Wraps one shared Gson to convert between objects and JSON, flatten an object's top-level fields
 * into a string map, and walk nested keys to a value. toMap and getValueByKeys both go through
 * parse, which turns malformed text into null instead of throwing.
 */
package com.kotlin.base.utils

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import java.lang.reflect.Type

/**
 * Gson 转换：对象与 json 字符串互转，请求对象转成查询参数 Map，按 key 路径取 json 里的值
 */
object JsonUtils {
    private val gson = Gson()

    /**
     * null、空串或不合法的 json 得到 null
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> fromJson(json: String?, clazz: Class<T>): T = fromJson(json, clazz as Type)

    @Suppress("UNCHECKED_CAST")
    fun <T> fromJson(json: String?, type: Type): T {
        return try {
            gson.fromJson<T>(json, type)
        } catch (e: JsonParseException) {
            // Malformed JSON yields null instead of an exception.
            null as T
        }
    }

    fun toJson(obj: Any?): String = gson.toJson(obj)

    /**
     * 对象（或 json 对象字符串）的第一层字段转成 Map：null 字段不放入，数字、布尔值转成字符串，
     * 嵌套的对象和数组保留其 json 文本
     */
    fun toMap(obj: Any?): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        // A root that is not an object (array, primitive or unparseable text) leaves the map
        // empty.
        val tree = (if (obj is String) parse(obj) else gson.toJsonTree(obj)) as? JsonObject ?: return map
        for ((key, value) in tree.entrySet()) {
            if (value.isJsonNull) continue
            // asString turns 3 into "3" and true into "true"; objects and arrays keep their JSON
            // text.
            map[key] = if (value.isJsonPrimitive) value.asString else value.toString()
        }
        return map
    }

    /**
     * 按 keys 逐层取值，例如 ("a", "b") 取 {"a":{"b":..}} 里的 b；取不到时为 null。
     * 字符串得到 String，数字得到 Number，布尔值得到 Boolean，对象、数组得到 JsonElement
     */
    fun getValueByKeys(json: String, vararg keys: String): Any? {
        var element: JsonElement? = parse(json)
        for (key in keys) {
            // A missing key or a step that is not an object makes element null, and it stays null
            // for the remaining keys.
            element = (element as? JsonObject)?.get(key)
        }
        if (element == null || element.isJsonNull) return null
        if (!element.isJsonPrimitive) return element
        val primitive = element.asJsonPrimitive
        // Booleans are tested before numbers; every other primitive comes back as a string.
        return when {
            primitive.isBoolean -> primitive.asBoolean
            primitive.isNumber -> primitive.asNumber
            else -> primitive.asString
        }
    }

    private fun parse(json: String): JsonElement? = try {
        JsonParser.parseString(json)
    } catch (e: JsonParseException) {
        null
    }
}
