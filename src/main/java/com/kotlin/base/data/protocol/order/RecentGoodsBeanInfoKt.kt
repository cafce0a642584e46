/*
 * Builds a new RecentGoodsBean from an existing one. Plain fields are assigned directly, buyInfo
 * goes through the imported copyDeep, and each unit goes through its own copyDeep. The item id and
 * the two cart flags are copied through their accessor methods.
 */
package com.kotlin.base.data.protocol.order

import com.kotlin.base.data.protocol.copyDeep

/**
 * @description: 扩展
 **/
fun RecentGoodsBean.copyDeep(): RecentGoodsBean {
    var newBean = RecentGoodsBean()
    newBean.buyInfo = this.buyInfo?.copyDeep()
    newBean.goodsId = this.goodsId
    newBean.goodsName = this.goodsName
    newBean.inCart = this.inCart
    newBean.isMulti = this.isMulti
    newBean.latestOrderTime = this.latestOrderTime
    newBean.orderNumber = this.orderNumber
    newBean.price = this.price
    newBean.thumb = this.thumb
    newBean.unitId = this.unitId
    newBean.unitName = this.unitName
    // A null unitList in the source becomes an empty list in the copy, not null. Each unit is
    // copied one by one through copyDeep, called with the source bean as receiver.
    var list = ArrayList<RecentGoodsBean.RecentGoodsUnit>().apply {
        this@copyDeep.unitList?.forEach {
            this.add(with(this@copyDeep) { it.copyDeep() })
        }
    }
    newBean.unitList = list
    newBean.setItemId(this.getItemId())
    newBean.setAddCartIng(this.isAddCartIng())
    newBean.setCartInGoodsNoChange(this.isCartInGoodsNoChange())
    newBean.inventoryStr = this.inventoryStr
    newBean.stock = this.stock
    return newBean
}
