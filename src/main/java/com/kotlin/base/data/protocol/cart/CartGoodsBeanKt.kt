/*
 * Returns a new CartGoodsBean whose buyInfo, custom fields and unit are copied through their own
 * copyDeep functions, while the other listed values are assigned directly.
 */
package com.kotlin.base.data.protocol.cart

import com.kotlin.base.data.protocol.copyDeep
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.data.protocol.goods.copyDeep

//返回深度克隆
fun CartGoodsBean.copyDeep(): CartGoodsBean {
    val bean = CartGoodsBean()
    bean.buyInfo = buyInfo?.copyDeep()
    // The copy's customFields is never null: a null source list and an empty one both give an
    // empty list.
    val fields = mutableListOf<CustomField>()
    customFields?.forEach {
        fields.add(it.copyDeep())
    }
    bean.customFields = fields
    bean.customNumber = customNumber
    bean.goodsName = goodsName
    bean.goodsId = goodsId
    bean.isMulti = isMulti
    bean.thumb = thumb
    bean.unitName = unitName
    bean.isGoodsChanged = isGoodsChanged
    bean.unit = unit?.copyDeep()
    bean.goodsStatus = goodsStatus
    bean.cost = cost
    return bean
}
