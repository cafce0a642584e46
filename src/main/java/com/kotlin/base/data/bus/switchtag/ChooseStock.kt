package com.kotlin.base.data.bus.switchtag

import com.kotlin.base.data.bus.BaseEvent
import com.kotlin.base.data.protocol.goods.StockBean

/**
 * 已选仓库；type 1 为选仓库回调
 */
class ChooseStock(var stock: StockBean, var type: Int) : BaseEvent()
