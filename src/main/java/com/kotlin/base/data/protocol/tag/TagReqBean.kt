/*
 * Tag list request that defaults to goods type, offset 0 and limit 100.
 */
package com.kotlin.base.data.protocol.tag

data class TagReqBean(
        var type: Int? = TagType.Goods.type,
        var lastId: Int? = 0,
        var offset: Int? = 0,
        var limit: Int? = 100)
