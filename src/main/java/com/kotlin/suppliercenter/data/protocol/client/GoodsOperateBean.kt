/*
 * Serializable operation entry with a title, optional image ids and a show flag.
 */
package com.kotlin.suppliercenter.data.protocol.client

import java.io.Serializable

data class GoodsOperateBean(
    var id: Int,
    var title: String,
    var image: Int?,
    var isShow: Boolean = false,
    var imageDisable: Int? = null,
) : Serializable

/**
 * Copies all five fields into a new instance that shares no mutable state.
 */
fun GoodsOperateBean.copyDeep(): GoodsOperateBean {
    return GoodsOperateBean(id, title, image, isShow, imageDisable)
}
