package com.kotlin.goodscenter.ui.create.activity

import com.kotlin.goodscenter.data.protocol.GoodsAddBean

/**
 * 商品数据
 */
suspend fun GoodsCreateOrEditActivity.copyGoodsBeanFields(
    thisApply: GoodsAddBean,
    activity: GoodsCreateOrEditActivity,
    currentGoodsAddBean: GoodsAddBean) {
    thisApply.goodsEditBean?.goodsName = activity.goodsAddBean?.goodsEditBean?.goodsName
    thisApply.goodsEditBean?.customNumber = activity.goodsAddBean?.goodsEditBean?.customNumber
    thisApply.goodsEditBean?.customFields = activity.goodsAddBean?.goodsEditBean?.customFields
    thisApply.goodsEditBean?.categories = activity.goodsAddBean?.goodsEditBean?.categories
    // The !! throws if goodsAddBean is null. Unit ids are cleared on the source bean itself, so
    // the units handed over carry no unitId.
    activity.goodsAddBean!!.goodsEditBean?.units?.forEach {
        it.unitId = null
    }
    thisApply.goodsEditBean?.units = activity.goodsAddBean?.goodsEditBean?.units
    // 切换新的value
    activity.goodsAddBean = currentGoodsAddBean
    activity.mode = GoodsCreateOrEditActivity.MODE_COPY
    activity.fragmentOfBase().setGoodsWithLaunchType(activity.goodsAddBean, activity.mode)
    activity.fragmentOfMore().setGoodsWithLaunchType(activity.goodsAddBean, activity.mode)
    activity.callInitTitle()
    activity.fragmentOfBase().awaitGoodsFragment()
    activity.fragmentOfMore().awaitGoodsFragment()
}
