/*
 * Request body for attribute calls; every field is nullable and defaults to null, so callers fill
 * only the fields a given request needs.
 */
package com.kotlin.goodscenter.data.protocol

data class AttrBeanReq(
    /**
     * 属性名称
     */
    var attrName: String? = null,
    /**
     * 属性value列表
     */
    var options: List<AttrBeanOptionReq>? = null,
    /**
     * 属性id
     */
    var attrId: Long? = null,
    var id: String? = null,
    /**
     * 分页 前一页最后一条id
     */
    var after: String? = null,
    /**
     * 属性值optionId
     */
    var optionId: String? = null
)
