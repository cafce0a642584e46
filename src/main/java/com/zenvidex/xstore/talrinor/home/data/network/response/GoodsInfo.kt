/*
 * Carries one goods line with fractional quantity and unit cost, base and chosen unit names,
 * image, SKU details and status; only remark is optional, defaulting to null.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

import androidx.annotation.Keep

@Keep
data class GoodsInfo(
    val baseUnitName: String,//基本单位
    val costPrice: Double,//单位成本价
    val customNumber: String,//SKU编号
    val goodsName: String,//商品名称
    val goodsId: Long,
    val num: Double,//商品数量
    val skuInfos: List<SkuInfo>,
    val thumb: String,//图片
    val unitName: String,//单位名称

    /**
     * 商品状态
     */
    val goodsStatus:Int,
    val remark:String? = null,
)
