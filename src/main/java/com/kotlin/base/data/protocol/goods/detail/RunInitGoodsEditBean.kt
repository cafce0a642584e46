/*
 * Initializes the edit bean within the given scope, then passes it to the callback.
 */
package com.kotlin.base.data.protocol.goods.detail

import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import kotlinx.coroutines.CoroutineScope

/**
 * Default callback does nothing.
 */
suspend fun GoodsDetailBean.runInitGoodsEditBean(block: (GoodsEditBean) -> Unit = InitGoodsEditBeanAction,scope: CoroutineScope) {
    val goodsEditBean = initGoodsEditBean(scope)
    //回调 GoodsEditBean
    block(goodsEditBean)
}
