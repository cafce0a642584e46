/*
 * Holds one Sku as row data for a list, plus the goods units available to it and a nullable
 * hideTitle flag; the first four arguments go to BaseItemBean.
 */
package com.kotlin.goodscenter.data.protocol.item

import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.itembean.BaseItemBean
import java.util.concurrent.CopyOnWriteArrayList

class GoodsSkuInputItemBean(curerntTag: Any? = null, groupId: CharSequence? = null, data: Sku? = null, showBottomLine: Boolean = false, var skuUnitList: CopyOnWriteArrayList<GoodsUnit>? = null, var hideTitle: Boolean? = null) : BaseItemBean(curerntTag, groupId, data, showBottomLine)
