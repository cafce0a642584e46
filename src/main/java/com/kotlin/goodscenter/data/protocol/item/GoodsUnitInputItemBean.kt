/*
 * Holds a list of GoodsUnit as row data, with three nullable String count fields kept as text; the
 * other arguments go to BaseItemBean.
 */
package com.kotlin.goodscenter.data.protocol.item

import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.data.protocol.itembean.BaseItemBean

class GoodsUnitInputItemBean(curerntTag: Any? = null, groupId: CharSequence? = null, data: List<GoodsUnit>? = null, showBottomLine: Boolean = false, var unitOneCount: String? = null, var unitTwoCount: String? = null, var unitThreeCount: String? = null) : BaseItemBean(curerntTag, groupId, data, showBottomLine)
