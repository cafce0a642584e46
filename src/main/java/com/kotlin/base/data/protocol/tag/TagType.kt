/*
 * Tag categories, each holding the integer code used in tag type fields.
 */
package com.kotlin.base.data.protocol.tag

enum class TagType(var type: Int? = 1) {
    Goods(1), //商品
    Client(2), //客户
    Order(3),
    SUPPLIER(4), //供应商
    Interaction(5),
}
