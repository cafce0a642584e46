/*
 * Converts this goods detail into its goodsEditBean when not yet initialized, then returns that
 * same bean.
 */
package com.kotlin.base.data.protocol.goods.detail

import com.kotlin.base.data.protocol.goods.GoodsEditBeanBuilder
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean

/**
 * 尚未初始化时，将当前商品详情转换到 goodsEditBean
 */
suspend fun GoodsDetailBean.initGoodsEditBeanIfNeeded(): GoodsEditBean {
    // When the flag is already set, conversion is skipped.
    if (!isInitGoodsEditBean) GoodsEditBeanBuilder.convertGoodsEditBean(
        goodsEditBean,
        this
    )
    return goodsEditBean
}
