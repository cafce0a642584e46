package com.kotlin.base.utils

import com.google.gson.reflect.TypeToken
import com.kotlin.base.data.protocol.setting.PeopleNum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class JsonUtils2Test {

    class Req(val keyWord: String? = null, val limit: Long = 30, val onSale: Boolean = true, val ids: List<Long> = listOf(1, 2))

    @Test
    fun requestBecomesQueryMapWithoutNulls() {
        val map = JsonUtils2.toMap(Req())
        assertEquals(mapOf("limit" to "30", "onSale" to "true", "ids" to "[1,2]"), map)
        assertEquals(mapOf("autoBarCode" to "T"), JsonUtils2.toMap("""{"autoBarCode":"T","x":null}"""))
    }

    @Test
    fun settingsParseAndBadJsonGivesNull() {
        val people: PeopleNum? = JsonUtils2.fromJson("""{"staff":"10"}""", PeopleNum::class.java)
        assertEquals("10", people?.staff)
        val bad: PeopleNum? = JsonUtils2.fromJson("{staff:", PeopleNum::class.java)
        assertNull(bad)
        val none: PeopleNum? = JsonUtils2.fromJson(null, PeopleNum::class.java)
        assertNull(none)
        val list: MutableList<String>? = JsonUtils2.fromJson(JsonUtils2.toJson(listOf("a", "b")),
            object : TypeToken<MutableList<String>>() {}.type)
        assertEquals(listOf("a", "b"), list)
    }

    @Test
    fun valueByKeysWalksNestedObjects() {
        val json = """{"data":{"msg":"无权限","code":403,"ok":false}}"""
        assertEquals("无权限", JsonUtils2.getValueByKeys(json, "data", "msg"))
        assertEquals(403, (JsonUtils2.getValueByKeys(json, "data", "code") as Number).toInt())
        assertEquals(false, JsonUtils2.getValueByKeys(json, "data", "ok"))
        assertNull(JsonUtils2.getValueByKeys(json, "data", "missing", "x"))
        assertNull(JsonUtils2.getValueByKeys("not json", "msg"))
    }
}
