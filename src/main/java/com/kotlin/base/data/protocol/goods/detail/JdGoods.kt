/*
 * Goods detail mapped by Gson from snake_case JSON keys; every field is nullable, so missing keys
 * stay null.
 */
package com.kotlin.base.data.protocol.goods.detail

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable; mainImages is read from the ori_images key.
 */
data class JdGoods(
    @SerializedName("detail_images")
    val detailImages: List<String>?,
    @SerializedName("goods_category")
    val goodsCategory: String?,
    @SerializedName("goods_name")
    val goodsName: String?,
    @SerializedName("goods_price")
    val goodsPrice: String?,
    @SerializedName("goods_title")
    val goodsTitle: String?,
    @SerializedName("ori_images")
    val mainImages: List<String>?,
) : Serializable
