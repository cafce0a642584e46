package com.kotlin.base.data.protocol.goods.detail

import serialization.JsonName

import java.io.Serializable

/**
 * Every field is nullable, so a missing key is allowed. mainImages is named by the key ori_images,
 * not by its own name.
 */
data class JdGoods(
    @JsonName("detail_images")
    val detailImages: List<String>?,
    @JsonName("goods_category")
    val goodsCategory: String?,
    @JsonName("goods_name")
    val goodsName: String?,
    @JsonName("goods_price")
    val goodsPrice: String?,
    @JsonName("goods_title")
    val goodsTitle: String?,
    @JsonName("ori_images")
    val mainImages: List<String>?,
) : Serializable
