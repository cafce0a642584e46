/*
 * Contract for a goods create screen: set goods with a launch type, suspend to check edits or
 * handle copying, and start a task.
 */
package com.kotlin.goodscenter.ui.create.activity

import com.kotlin.goodscenter.data.protocol.GoodsAddBean

/**增加新商品抽象类
 */
interface GoodsCreateView {

    fun setGoodsWithLaunchType(goods: GoodsAddBean, lanchType: Int)

    suspend fun isGoodsModified(): Boolean

    suspend fun handleCopyGoodsBean(isCopy: Boolean = true)

    fun startAsyTask(goodsId: String, goodsName: String)
}
