/*
 * Serializable data holder for one operable goods item, its image resource and visibility flags.
 */
package com.kotlin.goodscenter.data.protocol

import java.io.Serializable

data class GoodsOperateBean(
    var id: Int,
    var title: String,
    var image: Int?,
    var isShow: Boolean = false,
    var isDisabled: Boolean? = false // 是否时永久禁用
) : Serializable

/**
 * Builds a new instance with the same five field values.
 */
fun GoodsOperateBean.copyDeep() = GoodsOperateBean(id,title,image,isShow,isDisabled)
