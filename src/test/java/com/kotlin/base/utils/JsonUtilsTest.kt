/*
 * Pins JsonUtils' conversions. An object or a JSON text is flattened into a string map with null
 * members dropped. Text is parsed into a class or a TypeToken type, giving null on malformed or
 * null input. A walk down nested keys gives null when a key or the text itself is missing or
 * malformed.
 */
package com.kotlin.base.utils

import com.google.gson.reflect.TypeToken
import com.kotlin.base.data.protocol.setting.PeopleNum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class JsonUtilsTest {

    /**
     * The defaults cover one case each: a null string, a number, a boolean and a list.
     */
    class Req(val keyWord: String? = null, val limit: Long = 30, val onSale: Boolean = true, val ids: List<Long> = listOf(1, 2))

    @Test
    fun requestBecomesQueryMapWithoutNulls() {
        val map = JsonUtils.toMap(Req())
        /**
         * keyWord is null and so is absent. Other values come out as their JSON text, the list as
         * [1,2].
         */
        assertEquals(mapOf("limit" to "30", "onSale" to "true", "ids" to "[1,2]"), map)
        /**
         * JSON text is accepted as input too, and its null member x is dropped the same way.
         */
        assertEquals(mapOf("autoBarCode" to "T"), JsonUtils.toMap("""{"autoBarCode":"T","x":null}"""))
    }

    @Test
    fun settingsParseAndBadJsonGivesNull() {
        val people: PeopleNum? = JsonUtils.fromJson("""{"staff":"10"}""", PeopleNum::class.java)
        assertEquals("10", people?.staff)
        val bad: PeopleNum? = JsonUtils.fromJson("{staff:", PeopleNum::class.java)
        assertNull(bad)
        val none: PeopleNum? = JsonUtils.fromJson(null, PeopleNum::class.java)
        assertNull(none)
        // A generic list needs a TypeToken type. Round-tripping through toJson must give back the
        // same elements.
        val list: MutableList<String>? = JsonUtils.fromJson(JsonUtils.toJson(listOf("a", "b")),
            object : TypeToken<MutableList<String>>() {}.type)
        assertEquals(listOf("a", "b"), list)
    }

    @Test
    fun valueByKeysWalksNestedObjects() {
        val json = """{"data":{"msg":"无权限","code":403,"ok":false}}"""
        assertEquals("无权限", JsonUtils.getValueByKeys(json, "data", "msg"))
        // Numbers come back as some Number type, so the value is compared after toInt instead of
        // by type.
        assertEquals(403, (JsonUtils.getValueByKeys(json, "data", "code") as Number).toInt())
        assertEquals(false, JsonUtils.getValueByKeys(json, "data", "ok"))
        // A path through a missing key gives null rather than throwing.
        assertNull(JsonUtils.getValueByKeys(json, "data", "missing", "x"))
        assertNull(JsonUtils.getValueByKeys("not json", "msg"))
    }
}
