package com.kotlin.goodscenter.ui.create.activity

import com.kotlin.goodscenter.data.protocol.GoodsAddBean

/**
 * 提供商品给界面刷新界面使用
 */
internal suspend fun GoodsCreateOrEditActivity.resetViewWithGoods(currentGoodsAddBean: GoodsAddBean) {
    this.goodsAddBean= currentGoodsAddBean
    this.mode = GoodsCreateOrEditActivity.resetLaunchType
    // The activity fields are set first so both fragments receive the same bean and the
    // resetLaunchType mode.
    this.fragmentOfBase.setGoodsWithLaunchType(goodsAddBean, mode)
    this.fragmentOfMore.setGoodsWithLaunchType(goodsAddBean, mode)
    this.fragmentOfBase.handleCopyGoodsBean(false)
    this.fragmentOfMore.handleCopyGoodsBean(false)
}
